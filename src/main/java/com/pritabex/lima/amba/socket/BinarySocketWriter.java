/*
 * Uploads a local file over the data socket by feeding its bytes into the SocketWriter send path.
 * readBytes first takes whatever the base writer returns, and only when that is null reads the
 * next file chunk of up to 64 KiB. writeBytes sends each array, adds its length to the running
 * count and posts progress. appendFile opens the file and resets the counters. End of file closes
 * the file and posts onUploadFinish, while cancelUploading closes it without a finish report. The
 * listener passed in must implement BinarySocketWriterListener, since progress and finish calls
 * cast to it.
 */
package com.pritabex.lima.amba.socket;

import com.pritabex.lima.util.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinarySocketWriter extends SocketWriter {

    public interface BinarySocketWriterListener extends SocketWriterListener {
        void onUploadFinish();
        void onProgress(int size, int totalSize);
    }

    private static final int BUFFER_SIZE = 65536;
    private static final String logTag = BinarySocketWriter.class.getSimpleName();

    /**
     * A single 65,536-byte array reused across reads and allocated on first use.
     */
    byte[] buffer = null;
    private BufferedInputStream inputStream;

    /**
     * Reset by appendFile under lock and grown by writeBytes. totalBytes comes from the caller,
     * not from the file's size.
     */
    int uploadedBytes;
    int totalBytes;

    public BinarySocketWriter(OutputStream os, SocketWriterListener listener) {
        super(os, listener);
    }
    /**
     * Two hex digits per byte, up to maxLength bytes, with a line break before bytes 0, 10, 20 and
     * so on: 32 bytes give four lines of 10, 10, 10 and 2.
     */
    private static String toHexDump(byte[] buffer, int maxLength) {
        StringBuilder sb = new StringBuilder();

        for (int n = 0; n < buffer.length && n < maxLength; ++n) {
            if ((n % 10) == 0)
                sb.append("\n");
            sb.append(String.format("%02X", buffer[n]));
        }
        return sb.toString();
    }

    private BinarySocketWriterListener getWriterListener() {
        return (BinarySocketWriterListener) listener;
    }

    private byte[] readFileBytes() {
        if (inputStream == null)
            return null;

        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
        }
        // A full read returns this shared array itself, so its contents must be sent before the
        // next read overwrites them.
        byte[] sendingBuffer = buffer;

        // A local copy, so a cancelUploading that nulls the field during this read does not affect
        // this call.
        BufferedInputStream inputStream = this.inputStream;

        try {
            int readBytes = inputStream.read(sendingBuffer,0, sendingBuffer.length);
            // read returns -1 at end of file. The stream is then closed and nulled, so later calls
            // return null at once and onUploadFinish is posted once.
            if (readBytes <= 0) { // EOF
                Logger.e(logTag, "read() returned: " + readBytes + ". EOF?");

                reportEOF();
                inputStream.close();
                this.inputStream = null;
                return null;
            }

            // For example, a last read of 4,464 bytes is copied into a 4,464-byte array, so only
            // the bytes just read are sent.
            if (readBytes != sendingBuffer.length) {
                // 새로운 배열을 만들어야 한다.
                byte[] tempBuffer = new byte[readBytes];
                System.arraycopy(sendingBuffer, 0, tempBuffer, 0, readBytes);
                sendingBuffer = tempBuffer;
            }

            Logger.v(logTag, "Read :" + sendingBuffer.length + " bytes");
            return sendingBuffer;
        } catch (Exception e) {
            // A read error closes the stream without posting onUploadFinish.
            Logger.e(logTag, "Error Reading from file: " + e);
            try {
                inputStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            this.inputStream = null;

            return null;
        }
    }

    public boolean appendFile(final String filename, int totalBytes) {
        try {
            // The file is opened outside the lock. If it cannot be opened, false is returned and
            // the writer state is unchanged.
            FileInputStream fileInputStream = new FileInputStream(filename);
            BufferedInputStream is = new BufferedInputStream(fileInputStream);
            synchronized ( lock ) {
                this.inputStream = is;

                this.totalBytes = totalBytes;
                uploadedBytes = 0;
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * After this, readFileBytes returns null and no onUploadFinish is posted.
     */
    public void cancelUploading() {
        synchronized ( lock ) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.inputStream = null;
            }
        }
    }

    @Override
    protected byte[] readBytes() {
        Logger.d("JROH==============","BinarySocket readbyte");
        // Bytes that the base writer returns take priority, so file chunks go out only when it
        // returns null.
        byte[] sendingBuffer = super.readBytes();
        if (sendingBuffer != null) {
            return sendingBuffer;
        }

        sendingBuffer = readFileBytes();
        return sendingBuffer;
    }

    protected void reportEOF() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getWriterListener().onUploadFinish();
            }
        });
    }

    @Override
    protected void writeBytes(byte[] bytesToWrite) throws IOException {
        super.writeBytes( bytesToWrite );
        // Counted only after the base write returns; if it throws, the count is unchanged. The
        // values are copied into finals so each posted report shows the totals as of its own
        // write.
        uploadedBytes  += bytesToWrite.length;
        final int size = uploadedBytes;
        final int totalSize = totalBytes;
        Logger.v( logTag, "Wrote:" + bytesToWrite.length + " Uploaded:" + size + " Total:" + totalSize + " Bytes:" + toHexDump( bytesToWrite, 32 ) );

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getWriterListener().onProgress( size, totalSize );
            }
        });
    }
}
