/*
 * The callback carries no state, so listeners look it up themselves.
 */
package com.pritabex.lima.amba.protocol;

/**
 * Told on the main thread each time the connection state changes.
 */
public interface AmbaConnectionListener {
    void onAmbaStateChanged();
}
