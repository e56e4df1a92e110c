/*
 * Gives the phone-side folder for saved dashcam files and the free room on its file system, both
 * through Android storage calls.
 */
package com.pritabex.lima.amba.core;

import android.os.StatFs;

import com.pritabex.lima.DashcamApplication;

/**
 * Where downloaded dashcam files are kept on the phone.
 */
public final class AmbaFile {
    private AmbaFile() {
    }

    /**
     * The app's own folder on external storage, without a trailing separator.
     */
    public static String getLocalSaveDirectory() {
        return DashcamApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * The bytes free for the app on the file system that holds path.
     */
    public static long getAvailableBytes(String path) {
        // StatFs reads the file system fresh on each call.
        return new StatFs(path).getAvailableBytes();
    }
}
