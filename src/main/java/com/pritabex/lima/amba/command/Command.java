/*
 * A request to the dashcam whose outcome arrives later, as a code and a typed value, through the
 * callback passed to execute.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

/**
 * One request to the dashcam; its result comes back with a code (0 or the dashcam's rval on
 * success, negative on failure) and the value read.
 */
public interface Command {
    interface OnCommandResult<T> {
        void onResult(int code, T value);
    }

    <T> void execute(@NonNull OnCommandResult<T> result);
}
