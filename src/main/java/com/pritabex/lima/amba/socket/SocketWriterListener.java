/*
 * Error callback; by the time it runs, the writer thread has stopped.
 */
package com.pritabex.lima.amba.socket;

public interface SocketWriterListener {
    /**
     * Runs on the AmbaConnection handler when a write fails.
     */
    void onErrorOccurred(Exception e);
}
