/*
 * Queues byte arrays from any thread and writes them to one output stream from its own thread,
 * first in, first out. A shared lock guards the queue and wakes the thread. A write error is
 * posted to the listener on the AmbaConnection handler; the thread then ends and anything still
 * queued is not written.
 */
package com.pritabex.lima.amba.socket;

import android.os.Handler;

import com.pritabex.lima.amba.core.AmbaConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * Writes what is queued with write() to a socket's stream on its own thread, in order. It runs
 * until interrupted or until a write fails, which it tells the listener.
 */
public class SocketWriter extends Thread {
    protected final SocketWriterListener listener;
    protected final Object lock = new Object();
    private final OutputStream os;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();

    public SocketWriter(OutputStream os, SocketWriterListener listener) {
        this.os = os;
        this.listener = listener;
    }

    protected Handler getHandler() {
        return AmbaConnection.getInstance().getHandler();
    }

    /**
     * Can be called from any thread; notifyAll cuts the worker's wait short.
     */
    public void write(byte[] data) {
        synchronized (lock) {
            queue.add(data);
            lock.notifyAll();
        }
    }

    /**
     * The next queued bytes, or null when none are queued.
     */
    protected byte[] readBytes() {
        synchronized (lock) {
            return queue.poll();
        }
    }

    protected void writeBytes(byte[] bytesToWrite) throws IOException {
        os.write(bytesToWrite);
        // Flushes after each array, so each queued item goes out as soon as it is written.
        os.flush();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                byte[] bytes = readBytes();
                if (bytes != null) {
                    writeBytes(bytes);
                    continue;
                }
                synchronized (lock) {
                    // Bytes that a subclass reads come without notify, so the wait is short.
                    if (queue.isEmpty()) {
                        lock.wait(100);
                    }
                }
            }
        } catch (InterruptedException e) {
            // closed by the connection
        } catch (final IOException e) {
            // An interrupt before the failure marks a close by the connection, so no error is
            // reported.
            if (!isInterrupted()) {
                getHandler().post(() -> listener.onErrorOccurred(e));
            }
        }
    }
}
