package com.pritabex.lima.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.pritabex.lima.DashcamTestCase;
import com.pritabex.lima.MainActivity;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.IFGpsGetCommand;
import com.pritabex.lima.amba.command.IFNfcGetCommand;
import com.pritabex.lima.amba.command.IFUnitInfoGetCommand;
import com.pritabex.lima.amba.command.IFUnitTestModeSetCommand;
import com.pritabex.lima.amba.command.IFVehicleGetCommand;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IFUnitTest extends DashcamTestCase {

    private static boolean shows(MainActivity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        return view != null && text.equals(view.getText().toString());
    }

    @Test
    public void theIFUnitScreenShowsTheUnitInTestModeAndFlagsOdometerChanges() {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.btn_ifunit).performClick();

        await(() -> stub.testMode && shows(activity, R.id.ifunit_info, "I/F unit IFU-0001 version 1.0.3"));
        await(() -> shows(activity, R.id.ifunit_gps, "GPS 37.5665, 126.9780")
                && shows(activity, R.id.ifunit_vehicle, "Speed 42 km/h, odometer 1234 km")
                && shows(activity, R.id.ifunit_nfc, "NFC card 04A1B2C3"));
        await(() -> shows(activity, R.id.ifunit_odometer, "Odometer unchanged"));
        stub.odometer = 1300;
        await(() -> shows(activity, R.id.ifunit_odometer, "Odometer changed"));
        await(() -> shows(activity, R.id.ifunit_odometer, "Odometer unchanged"));

        activity.getSupportFragmentManager().popBackStack();
        await(() -> !stub.testMode);
    }

    @Test
    public void theNfcScreenShowsTheUnitsNfcCard() {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.btn_nfc).performClick();
        stub.nfcCard = "0499";

        await(() -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            return screen != null && "NFC card 0499".equals(((TextView) screen.getView()).getText().toString());
        });
    }

    /** Holds the connection's request lock so that the next poll stops in its first request, then acts. */
    private void duringAPoll(IFUnitViewModel model, HandlerThread worker, Runnable action) {
        synchronized (ReflectionHelpers.getField(connection, "waitingForResponse")) {
            model.start();
            await(() -> worker.getState() == Thread.State.BLOCKED);
            action.run();
        }
    }

    @Test
    public void stoppingOrClearingTheModelWhileAPollRunsEndsThePolling() throws Exception {
        ViewModelStore store = new ViewModelStore();
        IFUnitViewModel model = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory())
                .get(IFUnitViewModel.class);
        HandlerThread worker = ReflectionHelpers.getField(model, "workerThread");
        Handler polls = ReflectionHelpers.getField(model, "handler");
        List<Throwable> crashes = new ArrayList<>();
        worker.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        duringAPoll(model, worker, model::stop);
        CountDownLatch pollEnded = new CountDownLatch(1);
        new Handler(worker.getLooper()).post(pollEnded::countDown);
        assertTrue(pollEnded.await(5, TimeUnit.SECONDS));
        assertFalse("a poll is still queued", polls.hasMessages(1));

        duringAPoll(model, worker, store::clear);
        worker.join(5000);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void commandsGiveTheirCodesWithoutAConnectionAndForANullReply() {
        List<Object> codes = new ArrayList<>();
        Command.OnCommandResult<Object> result = (code, value) -> codes.add(code + ":" + value);
        for (AmbaConnection conn : Arrays.asList(null, connection)) {
            // The connection is not connected, so every request gets a null reply.
            new IFUnitInfoGetCommand(conn).execute(result);
            new IFGpsGetCommand(conn).execute(result);
            new IFVehicleGetCommand(conn).execute(result);
            new IFNfcGetCommand(conn).execute(result);
            new IFUnitTestModeSetCommand(conn, true).execute(result);
        }
        await(() -> codes.size() == 10);
        assertEquals(Arrays.asList("0:null", "0:null", "-1000:null", "-1000:null", "0:null",
                "-1000:null", "-1000:null", "-1000:null", "-1000:null", "-1000:null"), codes);
    }
}
