/*
 * Tests file transfer against DashcamStub: fetching a text file with GetFileCommand, the hotspot
 * list, downloads into the local save directory (including the free-space check and path refusal)
 * and an upload of a binary file. Results from the listeners and the broadcast notifications are
 * collected, and the tests wait for them to arrive.
 */
package com.pritabex.lima.amba.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pritabex.lima.DashcamTestCase;
import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.GetFileCommand;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dashcam.DashcamStub;

public class FilesTest extends DashcamTestCase {
    /**
     * Shared by the helpers and listeners; getFile adds two entries per call, the code and then
     * the text.
     */
    private final List<Object> results = new ArrayList<>();

    private void getFile(String path, AmbaConnection conn) {
        // conn may be null to test the error path without a connection.
        new GetFileCommand(path, conn).execute((Command.OnCommandResult<String>) (code, text) -> {
            results.add(code);
            results.add(text);
        });
    }

    /** The download notifications posted so far. */
    private List<String> notifications() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            String name = intent.getStringExtra(AmbaConnection.EXTRA_NOTIFICATION);
            // Keeps only notifications whose name starts with "FileDownload", in the order they
            // were broadcast.
            if (AmbaConnection.ACTION_NOTIFICATION.equals(intent.getAction()) && name.startsWith("FileDownload")) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void getFileCommandGivesTheTextOrItsErrorCodes() {
        // With no connection the -1000 code arrives at once, so this assert needs no wait.
        getFile(DashcamStub.HOTSPOT_FILE, null);
        assertEquals(List.of(-1000), results.subList(0, 1));

        connectStation();
        results.clear();
        getFile(DashcamStub.HOTSPOT_FILE, connection);
        await(() -> results.size() == 2);
        assertEquals(List.of(0, "HomeWiFi\nOfficeWiFi\n"), results);

        // An empty file on the stub yields -1001 instead of an empty text.
        stub.files.put("/tmp/FL0/empty.txt", new byte[0]);
        results.clear();
        getFile("/tmp/FL0/empty.txt", connection);
        await(() -> results.size() == 2);
        assertEquals(-1001, results.get(0));
    }

    @Test
    public void theHotspotListFromTheDashcamReachesTheListener() {
        connectStation();
        connection.requestWifiHotspotList(null, "wifi_hotspot_list", results::add);

        await(() -> results.size() == 1);
        assertEquals(true, results.get(0));
        assertEquals(List.of("HomeWiFi", "OfficeWiFi"), connection.getWifiHotspotList());
    }

    @Test
    public void aDownloadLandsInTheSaveDirectoryUnlessRefused() throws Exception {
        connectStation();
        String saveDirectory = AmbaFile.getLocalSaveDirectory();
        // Reports enough free space for the first download to pass the free-space check.
        ShadowStatFs.registerStats(saveDirectory, 1000, 1000, 1000);
        connection.downloadFile(DashcamStub.RECORDING_FILE);
        await(() -> notifications().size() == 1);
        assertEquals("FileDownloadComplete", notifications().get(0));
        assertArrayEquals(stub.files.get(DashcamStub.RECORDING_FILE),
                Files.readAllBytes(new File(saveDirectory + DashcamStub.RECORDING_FILE).toPath()));

        // A path that climbs out of the stub's directory with ".." is refused: the download fails
        // and nothing is written above the save directory.
        stub.files.put("/tmp/SD0/../escape.txt", new byte[]{1, 2, 3});
        connection.downloadFile("/tmp/SD0/../escape.txt");
        await(() -> notifications().size() == 2);
        assertEquals("FileDownloadFail", notifications().get(1));
        assertFalse(new File(saveDirectory + "/tmp/escape.txt").exists());

        // Five times the file's size must be free.
        ShadowStatFs.registerStats(saveDirectory, 1000, 200, 200);
        connection.downloadFile(DashcamStub.RECORDING_FILE);
        await(() -> notifications().size() == 3);
        assertEquals("FileDownloadFail", notifications().get(2));
    }

    @Test
    public void anUploadReachesTheDashcamByteForByte() throws Exception {
        connectStation();
        // 150000 bytes following the pattern i * 7 make any lost, repeated or reordered chunk show
        // up in the byte comparison.
        byte[] bytes = new byte[150000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);

        connection.uploadFile(file.getPath(), "/tmp/SD0/upload.bin", results::add);

        await(() -> results.size() == 1);
        assertEquals(true, results.get(0));
        assertArrayEquals(bytes, stub.files.get("/tmp/SD0/upload.bin"));
        // Only the target path is written on the stub.
        assertNull(stub.files.get("/tmp/SD0/other.bin"));
    }
}
