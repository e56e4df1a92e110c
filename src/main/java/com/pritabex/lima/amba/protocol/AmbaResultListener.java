/*
 * Callback that reports only whether an asynchronous step succeeded.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaResultListener {
    void onResult(boolean isSuccess);
}
