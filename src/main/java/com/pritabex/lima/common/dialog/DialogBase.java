/*
 * Builds a title-less dialog from dialog_base and routes both buttons through one Listener, which
 * decides on each press whether the dialog closes. Buttons are indexed by ButtonIndex ordinal, so
 * the enum order must match the order of the views in the buttons array.
 */
package com.pritabex.lima.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pritabex.lima.R;

/**
 * A dialog with a title, a main text and two buttons. A button's listener returning true closes
 * the dialog; without a listener every button closes it.
 */
public class DialogBase extends Dialog {
    public enum ButtonIndex {
        BUTTON_1,
        BUTTON_2
    }

    public interface Listener {
        boolean onButton(DialogBase dialog, ButtonIndex index);
    }

    private final TextView title;
    private final TextView mainText;
    private final Button[] buttons;
    private Listener listener;

    public DialogBase(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        title = findViewById(R.id.dialog_title);
        mainText = findViewById(R.id.dialog_main_text);
        buttons = new Button[]{findViewById(R.id.dialog_button_1), findViewById(R.id.dialog_button_2)};
        for (final ButtonIndex index : ButtonIndex.values()) {
            buttons[index.ordinal()].setOnClickListener(v -> {
                // The listener is read at click time, so setListener works before or after show.
                // Returning false keeps the dialog open.
                if (listener == null || listener.onButton(this, index)) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        // Overrides Dialog's own title so that the text goes into the layout's title view, which
        // this also makes visible.
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    public void setButtonText(ButtonIndex index, String text) {
        buttons[index.ordinal()].setText(text);
    }

    public Button getButton(ButtonIndex index) {
        return buttons[index.ordinal()];
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
