/*
 * Inflates the title bar and wires its three buttons to one listener, which gets both the pressed
 * position and the type last set for it. Screens call setButtons to pick a type for each position.
 * The parallel arrays buttons and types are indexed by ButtonIndex ordinal, matching BUTTON_IDS.
 * Every setter touches views made in onCreateView, so none may run before it.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;

/**
 * The screen's title bar: a title, a badge and three buttons that the shown screen sets.
 */
public class TitleBarFrag extends Fragment {
    public enum ButtonType {
        BACK(R.string.title_back),
        /**
         * HIDDEN has no label; a label of 0 tells setButtons to leave the button's text as it is.
         */
        HIDDEN(0),
        REFRESH(R.string.title_refresh);

        final int label;

        ButtonType(int label) {
            this.label = label;
        }
    }

    public enum ButtonIndex {
        LEFT,
        RIGHT,
        RIGHT_RIGHT
    }

    public interface Listener {
        void onButton(ButtonIndex btnIdx, ButtonType btnType);
    }

    private static final int[] BUTTON_IDS = {R.id.btn_left, R.id.btn_right, R.id.btn_right_right};

    private final Button[] buttons = new Button[BUTTON_IDS.length];
    /**
     * The type each position reports on click, updated by setButtons.
     */
    private final ButtonType[] types = new ButtonType[BUTTON_IDS.length];
    private TextView title;
    private View badge;
    private Listener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_titlebar, container, false);
        title = v.findViewById(R.id.title);
        badge = v.findViewById(R.id.badge);
        for (final ButtonIndex index : ButtonIndex.values()) {
            buttons[index.ordinal()] = v.findViewById(BUTTON_IDS[index.ordinal()]);
            buttons[index.ordinal()].setOnClickListener(b -> {
                if (listener != null) {
                    listener.onButton(index, types[index.ordinal()]);
                }
            });
        }
        // Starts with all three buttons hidden, so no stale button shows before a screen sets
        // them.
        setButtons(ButtonType.HIDDEN, ButtonType.HIDDEN, ButtonType.HIDDEN);
        return v;
    }

    public void setButtons(ButtonType left, ButtonType right, ButtonType rightRight) {
        ButtonType[] newTypes = {left, right, rightRight};
        for (int i = 0; i < buttons.length; i++) {
            types[i] = newTypes[i];
            // INVISIBLE, not GONE, so a hidden button still takes its place in the layout.
            buttons[i].setVisibility(newTypes[i] == ButtonType.HIDDEN ? View.INVISIBLE : View.VISIBLE);
            if (newTypes[i].label != 0) {
                buttons[i].setText(newTypes[i].label);
            }
        }
    }

    public void showBadgeButton(boolean show) {
        // GONE here, unlike the buttons, so a hidden badge takes no space.
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
