/*
 * Adds a progress bar to DialogBase that stays hidden until setProgressType picks its style and
 * shows it.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.pritabex.lima.R;

/**
 * A DialogBase with a progress bar under its text.
 */
public class ProgressDialog extends DialogBase {
    public enum ProgressType {
        /** A progress with no known end. */
        CONTINUOUS
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    public void setProgressType(ProgressType type) {
        ProgressBar progress = findViewById(R.id.dialog_progress);
        // CONTINUOUS makes the bar indeterminate; any other value, including null, leaves it
        // determinate.
        progress.setIndeterminate(type == ProgressType.CONTINUOUS);
        progress.setVisibility(View.VISIBLE);
    }
}
