/*
 * Receives a file's bytes from the data socket and stores them, either in memory or in a file
 * under the local save directory. SocketReader calls onBytesRead for each chunk. Chunks that
 * arrive before beginDownload names a file collect in memory and are moved into the file once it
 * does. Progress is posted per chunk. Completion is posted once the byte count reaches the total
 * and endDownload has supplied a checksum, by whichever of onBytesRead and endDownload sees that
 * state last. Download state is guarded by this reader's monitor, listener calls run on the base
 * class handler, and receiving stays off until clear() turns it on.
 */
package com.pritabex.lima.amba.socket;

import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;


public class BinarySocketReader extends SocketReader {
    private static final String logTag = "BinarySocketReader";

    public interface BinarySocketReaderListener extends SocketReaderListener {
        void onDownloadProgress(int down, int total);

        void onDownloadDone(byte[] data);
    }

    /**
     * Shared by the socket thread, which fills it, and the handler thread, which reads it and
     * drops it when reporting done.
     */
    protected class DownloadInfo {
        public int totalBytes;
        public int downloadedBytes;
        public String checksum;
        public String filename;
        public ByteArrayOutputStream baos;
    }

    /**
     * Starts false and only clear() sets it true, so chunks read before the first clear() are
     * dropped.
     */
    private boolean receivingBytes;
    protected DownloadInfo downloadInfo;

    public BinarySocketReader(InputStream is, BinarySocketReaderListener listener) {
        super(is, listener);
    }

    private void prepareDownloadFile(String remotePath) {
        String localPath = AmbaFile.getLocalSaveDirectory();

        // Plain concatenation with no separator added: a save directory "/x/dl" and a remote path
        // "/DCIM/a.mp4" give "/x/dl/DCIM/a.mp4".
        downloadInfo.filename = localPath + remotePath;

        // The remote path's folders are made under the save directory too. mkdirs() also returns
        // false when the folder already exists, so the result is only logged.
        File folder = new File(downloadInfo.filename).getParentFile();
        boolean isFolderMade = folder.mkdirs();

        File file = new File(downloadInfo.filename);
        boolean isFileCreated = false;

        try {
            // An existing file is removed and recreated empty, because every later write appends
            // to it.
            if (file.exists()) {
                boolean isDeleted = file.delete();
                Logger.v( logTag, "deleted = " + isDeleted );
            }
            isFileCreated = file.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }

        Logger.v(logTag, folder + " made = " + isFolderMade +
                         ". " + file + " created = " + isFileCreated);
    }

    /**
     * Splits on both / and \ and flags only a segment that is exactly "..". So "DCIM/../x" is
     * flagged, while "a..b/x" is not.
     */
    private static boolean hasParentReference(String remotePath) {
        for (String part : remotePath.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    protected void appendBytesToFile(byte[] data, int bytesRead) {
        // The file is reopened in append mode for each chunk and closed again, so nothing stays
        // open between calls. A write failure goes to the listener on the handler thread, and the
        // chunk is not retried.
        try (FileOutputStream fos = new FileOutputStream(downloadInfo.filename, true)) {
            fos.write(data, 0, bytesRead);
        } catch (final Exception e) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorOccurred(e);
                }
            });
        }
    }

    public boolean beginDownload(String path, int totalBytes) {
        synchronized (this) {
            // Reuses any DownloadInfo that onBytesRead created for early bytes, so those bytes and
            // their count carry over.
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
            }
            downloadInfo.totalBytes = totalBytes;

            // A null path keeps the download in memory, and the bytes come back through
            // onDownloadDone. Once a file is set, later calls only update the total and keep that
            // file.
            if (path == null) {
                return true;
            } else if (downloadInfo.filename != null) {
                return true;
            }

            // Checked before any folder or file is made, so a rejected path creates nothing.
            if (hasParentReference(path)) {
                Logger.e(logTag, "Remote path leaves the save directory: " + path);
                return false;
            }

            prepareDownloadFile(path);

            // Space is measured for the newly created file's location. The long cast keeps the
            // product from overflowing: 600,000,000 bytes times 5 is 3,000,000,000, which is past
            // int's limit.
            long availableSize = AmbaFile.getAvailableBytes(downloadInfo.filename);
            // Require five times the expected download size.
            long requiredSize = (long) totalBytes * 5;
            if (availableSize < requiredSize) {

                String logString = "We have " + availableSize + " bytes available. We need " + requiredSize + " bytes.";
                Logger.e(logTag, logString);
                return false;
            }

            // Move bytes buffered in memory so far into the file.
            if (downloadInfo.baos != null) {
                byte[] memoryBytes = downloadInfo.baos.toByteArray();
                appendBytesToFile(memoryBytes, memoryBytes.length);
                downloadInfo.baos = null;
            }
            return true;
        }
    }

    public void cancelDownloadingFile() {
        synchronized (this) {
            if (downloadInfo == null || downloadInfo.filename == null) {
                Logger.v(logTag, "Doing nothing on cancelDownlaodFile()");
                return;
            }

            // Deletes the partial file and forgets its name, but downloadInfo and its counts
            // remain. With receiving off, further chunks are dropped until clear().
            File file = new File(downloadInfo.filename);
            file.delete();

            downloadInfo.filename = null;
            receivingBytes = false;
        }
    }

    /**
     * Discards any buffered bytes, logging only their count, and turns receiving back on. Takes
     * the lock that onBytesRead holds, so a chunk being read never sees downloadInfo go.
     */
    public void clear() {
        synchronized (this) {
            if (downloadInfo != null) {
                Logger.w(logTag, "Has ByteArrayOutputStream = " + (downloadInfo.baos != null));

                ByteArrayOutputStream baos = downloadInfo.baos;
                if (baos != null) {
                    byte[] data = baos.toByteArray();
                    Logger.v(logTag, "Waste Length = " + data.length);
                }
            }
            downloadInfo = null;
            receivingBytes = true;
        }
    }

    public void endDownload(String checksum, int totalBytes) {
        synchronized (this) {
            if (downloadInfo == null) {
                // No download in progress; ignore.
                return;
            }

            // The checksum is stored, not checked here; being non-null is what lets onBytesRead
            // report done.
            downloadInfo.checksum = checksum;
            if (downloadInfo.totalBytes == 0) {
                // Total size was not set when this download began.
                downloadInfo.totalBytes = totalBytes;
            }

            Logger.d(logTag, "2. total=" + downloadInfo.totalBytes + " down=" + downloadInfo.downloadedBytes +
                             " checksum=" + downloadInfo.checksum);

            // Compares against the argument, not the stored total. If bytes are still arriving,
            // onBytesRead reports done instead, once its count matches and it sees this checksum.
            if (downloadInfo.downloadedBytes == totalBytes) {
                // All bytes received; report done.
                reportDownloadDone();
            }
        }
    }

    @Override
    protected void onBytesRead(byte[] data, final int bytesRead) {
        synchronized (this) {
            // cancelDownloadingFile also sets this false, so chunks after a cancel are neither
            // stored nor counted.
            if (!receivingBytes) {
                Logger.w(logTag, "receivesBytes is false on onBytesRead(" + bytesRead + ")");
                return;
            }

            if (downloadInfo == null) {
                // Bytes arrived before beginDownload() was invoked.
                downloadInfo = new DownloadInfo();
            }


            // Without a file name the chunk is kept in memory, and beginDownload later moves it
            // into the file.
            if (downloadInfo.filename == null) {
                if ( downloadInfo.baos == null ) {
                    Logger.i(logTag, "Creating a ByteArrayOutputStream() for " + bytesRead + " bytes");
                    downloadInfo.baos = new ByteArrayOutputStream();
                }
                downloadInfo.baos.write(data, 0, bytesRead);
            } else {
                appendBytesToFile(data, bytesRead);
            }

            // Counted whether the chunk went to memory or to a file. Only exact equality with
            // totalBytes leads to the done check; for example, chunks of 600 and then 400 reach a
            // total of 1,000.
            downloadInfo.downloadedBytes += bytesRead;
            if (downloadInfo.downloadedBytes == downloadInfo.totalBytes) {
                Logger.v(logTag, "Calling last reportProgress(): " + downloadInfo.totalBytes);
            }

            // In any case, we report down as we receive.
            reportProgress(downloadInfo.downloadedBytes, downloadInfo.totalBytes);

            if (downloadInfo.downloadedBytes == downloadInfo.totalBytes) {
                Logger.d(logTag, "1. total=" + downloadInfo.totalBytes + " down=" + downloadInfo.downloadedBytes +
                                 " checksum=" + downloadInfo.checksum);

                // Without a checksum the download waits, and endDownload reports done when the
                // checksum arrives.
                if (downloadInfo.checksum != null) {
                    reportDownloadDone();
                }
            }
        }
    }

    /**
     * The post runs later on the handler thread, so it reads downloadInfo as it is at that moment,
     * not as it was when posted. If clear() dropped it meanwhile, only an error is logged.
     */
    protected void reportDownloadDone() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo di = downloadInfo;
                if (di == null) {
                    Logger.e(logTag, "DownloadInfo is null on reportDownloadDOne !!");
                    return;
                }

                ByteArrayOutputStream stream = di.baos;
                byte[] data = null;
                if (stream != null) {
                    data = stream.toByteArray();
                }
                ((BinarySocketReaderListener) listener).onDownloadDone(data);

                // Dropping the state lets the next transfer start from a fresh DownloadInfo.
                downloadInfo = null;
            }
        });
    }

    /**
     * receivingBytes is checked when the post runs, so progress queued before a cancel is dropped
     * after it.
     */
    protected void reportProgress(final int down, final int total) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!receivingBytes) {
                    Logger.w(logTag, "ReceivesBytes is false on reportProgress/post(" + down + ")");
                    return;
                }
                if (down == total) {
                    Logger.v( logTag, "sending last progress: " + total );
                }
                ((BinarySocketReaderListener) listener).onDownloadProgress(down, total);
            }
        });
    }
}
