/*
 * Error callback; by the time it runs, the reader thread has left its loop.
 */
package com.pritabex.lima.amba.socket;

public interface SocketReaderListener {
    /**
     * Runs on the AmbaConnection handler when the stream fails or ends.
     */
    void onErrorOccurred(Exception e);
}
