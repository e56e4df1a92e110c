/*
 * Base thread that pulls bytes from one input stream and hands each chunk to a subclass. When
 * reading stops it posts a single error to the listener on the AmbaConnection handler.
 */
package com.pritabex.lima.amba.socket;

import android.os.Handler;

import com.pritabex.lima.amba.core.AmbaConnection;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a socket's stream on its own thread until it fails or ends, then tells the listener. An
 * interrupted reader (the connection closed it) tells nothing.
 */
public abstract class SocketReader extends Thread {
    protected final SocketReaderListener listener;
    private final InputStream is;

    protected SocketReader(InputStream is, SocketReaderListener listener) {
        this.is = is;
        this.listener = listener;
    }

    protected Handler getHandler() {
        return AmbaConnection.getInstance().getHandler();
    }

    /**
     * Runs on the reader thread. data is reused for the next read.
     */
    protected abstract void onBytesRead(byte[] data, int bytesRead);

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        // A normal end, where read returns -1, is still reported, as this EOFException.
        IOException error = new EOFException("Stream ended");
        try {
            // Example: a 100-byte frame may arrive as onBytesRead(buffer, 100), and only those
            // first 100 bytes are valid. A frame can also be split over several reads.
            for (int n; (n = is.read(buffer)) >= 0; ) {
                onBytesRead(buffer, n);
            }
        } catch (IOException e) {
            error = e;
        }
        // An interrupt set before the stream fails marks a deliberate close, so that failure is
        // not reported.
        if (!isInterrupted()) {
            final IOException e = error;
            getHandler().post(() -> listener.onErrorOccurred(e));
        }
    }
}
