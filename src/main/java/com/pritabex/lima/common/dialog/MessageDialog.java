/*
 * Adds a sub text to DialogBase. The view is looked up on each call and is shown only once text is
 * set.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pritabex.lima.R;

/**
 * A DialogBase with a second, centred text under the main one.
 */
public class MessageDialog extends DialogBase {
    public MessageDialog(Context context) {
        super(context);
    }

    public void setSubCenterText(String text) {
        TextView sub = findViewById(R.id.dialog_sub_text);
        sub.setText(text);
        sub.setVisibility(View.VISIBLE);
    }
}
