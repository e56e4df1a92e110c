/*
 * Tests the recording and mode commands against DashcamStub. Each call makes the connection Busy,
 * polls until the stub's recording status changes, then returns to Ready and reports success to
 * its listener.
 */
package com.pritabex.lima.amba.core;

import static org.junit.Assert.assertEquals;

import com.pritabex.lima.DashcamTestCase;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RecordingTest extends DashcamTestCase {
    /**
     * Shared by both calls in one test, so the second call's result is at index 1.
     */
    private final List<Boolean> results = new ArrayList<>();

    /** Runs a start or stop call and checks the state that the dashcam and the app end in. */
    private void runAndCheck(Consumer<AmbaResultListener> call, String recStatus, int calls) {
        call.accept(results::add);
        // Busy is set synchronously by the call, before any reply can arrive.
        assertEquals(AmbaConnection.AmbaCommandState.Busy, connection.commandState);
        // calls is the total expected so far, not a per-call count, because results keeps growing
        // across calls.
        await(() -> results.size() == calls);
        assertEquals(recStatus, stub.recStatus);
        assertEquals(AmbaConnection.AmbaCommandState.Ready, connection.commandState);
        assertEquals(true, results.get(calls - 1));
    }

    @Test
    public void recordingStartsAndStopsAfterPolling() {
        connectStation();
        runAndCheck(connection::startRecording, "recording", 1);
        runAndCheck(connection::stopRecording, "stopped", 2);
    }

    @Test
    public void theModeStartsAndStopsAfterPolling() {
        connectStation();
        runAndCheck(connection::startMode, "recording", 1);
        runAndCheck(connection::stopMode, "stopped", 2);
    }

    @Test
    public void eachPollWithoutAListenerStillEndsReady() {
        connectStation();
        String[] ends = {"recording", "stopped", "recording", "stopped"};
        List<Consumer<AmbaResultListener>> calls = List.of(connection::startRecording,
                connection::stopRecording, connection::startMode, connection::stopMode);
        for (int i = 0; i < ends.length; i++) {
            // A null listener must still let the poll finish and return the state to Ready.
            calls.get(i).accept(null);
            await(() -> connection.commandState == AmbaConnection.AmbaCommandState.Ready);
            assertEquals(ends[i], stub.recStatus);
        }
    }
}
