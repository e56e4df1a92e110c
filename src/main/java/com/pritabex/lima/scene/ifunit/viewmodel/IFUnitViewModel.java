/*
 * Publishes the interface unit's info, GPS, vehicle and NFC readings as LiveData by running four
 * get commands on a private worker thread. Construction starts that thread, builds the commands
 * over the shared AmbaConnection instance and switches the unit into test mode. onCleared switches
 * test mode back off and ends the thread. start() and stop() control polling through the polling
 * flag and the queued MSG_POLL messages, both under the view model's monitor. Each command result
 * reaches a callback that posts it with postValue, so observers receive it on the main thread.
 */
package com.pritabex.lima.scene.ifunit.viewmodel;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.IFGpsGetCommand;
import com.pritabex.lima.amba.command.IFNfcGetCommand;
import com.pritabex.lima.amba.command.IFUnitInfoGetCommand;
import com.pritabex.lima.amba.command.IFUnitTestModeSetCommand;
import com.pritabex.lima.amba.command.IFVehicleGetCommand;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;

public class IFUnitViewModel extends ViewModel implements LifecycleObserver {

    /**
     * The what-code that both the poll callback and removeMessages in stop() match on.
     */
    private static final int MSG_POLL = 1;

    private Handler handler;
    private HandlerThread workerThread;
    private Command infoCommand;
    private Command gpsCommand;
    private Command vehicleCommand;
    private Command nfcCommand;
    private Command testModeOnCommand;
    private Command testModeOffCommand;

    /**
     * Written only in start() and stop() and read only by the poll callback, each time under the
     * view model's monitor.
     */
    private boolean polling;
    /**
     * Starts at 0, so the first non-null reading with a nonzero odometer counts as a change.
     */
    private int lastOdometer = 0;
    private MutableLiveData<IFUnitInfo> ifUnit = new MutableLiveData<>();
    private MutableLiveData<IFUnitGps> gps = new MutableLiveData<>();
    private MutableLiveData<IFUnitVehicle> vehicle = new MutableLiveData<>();
    private MutableLiveData<IFUnitNfc> nfc = new MutableLiveData<>();

    /**
     * Receives the result of both the test mode on and the test mode off command.
     */
    private MutableLiveData<Boolean> testModeResult = new MutableLiveData<>();

    /**
     * Whether the last vehicle reading showed a new odometer value.
     */
    private MutableLiveData<Boolean> odometerState = new MutableLiveData<>();

    private Command.OnCommandResult<IFUnitInfo> infoResult = (code, info) -> {
        ifUnit.postValue(info);
    };

    private Command.OnCommandResult<IFUnitGps> gpsResult = (code, gpsValue) -> {
        gps.postValue(gpsValue);
    };

    private Command.OnCommandResult<IFUnitVehicle> vehicleResult = (code, vehicleValue) -> {
        vehicle.postValue(vehicleValue);
        // True only for a non-null value whose odometer differs from the one of the last poll,
        // e.g. 1234 after 0 gives true, 1234 after 1234 gives false.
        odometerState.postValue(vehicleValue != null && lastOdometer != vehicleValue.getOdometer());
        // A null reading keeps the previous odometer. For readings 1234, null, 1234 the posted
        // states are true, false, false.
        if (vehicleValue != null) {
            lastOdometer = vehicleValue.getOdometer();
        }
    };

    private Command.OnCommandResult<IFUnitNfc> nfcResult = (code, nfcValue) -> {
        nfc.postValue(nfcValue);
    };

    private Command.OnCommandResult<Boolean> testModeCommandResult = (code, result) -> {
        testModeResult.postValue(result);
    };


    public IFUnitViewModel() {
        workerThread = new HandlerThread("ifunit-viewmodel");
        workerThread.start();

        // Polls all I/F unit values every 500 ms while started
        handler = new Handler(workerThread.getLooper(), message -> {
            if (message.what == MSG_POLL) {
                infoCommand.execute(infoResult);
                gpsCommand.execute(gpsResult);
                vehicleCommand.execute(vehicleResult);
                nfcCommand.execute(nfcResult);
                // Each poll queues the next one until stop(), which takes the same lock, so a poll
                // still running when stop() or onCleared() comes queues no more.
                synchronized (this) {
                    if (polling) {
                        handler.sendEmptyMessageDelayed(MSG_POLL, 500);
                    }
                }
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // in a plain Handler.
            return false;
        });

        infoCommand = new IFUnitInfoGetCommand(AmbaConnection.getInstance());
        gpsCommand = new IFGpsGetCommand(AmbaConnection.getInstance());
        vehicleCommand = new IFVehicleGetCommand(AmbaConnection.getInstance());
        nfcCommand = new IFNfcGetCommand(AmbaConnection.getInstance());
        testModeOnCommand = new IFUnitTestModeSetCommand(AmbaConnection.getInstance(), true);
        testModeOffCommand = new IFUnitTestModeSetCommand(AmbaConnection.getInstance(), false);

        // The unit is in test mode for as long as this view model exists.
        testModeOnCommand.execute(testModeCommandResult);
    }

    public MutableLiveData<IFUnitGps> getGps() {
        return gps;
    }

    public MutableLiveData<IFUnitInfo> getIfUnit() {
        return ifUnit;
    }

    public MutableLiveData<IFUnitNfc> getNfc() {
        return nfc;
    }

    public MutableLiveData<Boolean> getOdometerState() {
        return odometerState;
    }

    public MutableLiveData<IFUnitVehicle> getVehicle() {
        return vehicle;
    }

    @Override
    protected void onCleared() {
        // Test mode is switched off before polling stops and the thread quits.
        testModeOffCommand.execute(testModeCommandResult);
        super.onCleared();
        stop();
        // quitSafely lets messages that are already due finish, then ends the looper.
        workerThread.quitSafely();
        // From here on, start() and stop() would dereference a null handler, so they must not be
        // called after onCleared.
        handler = null;
        workerThread = null;
    }

    public void start() {
        synchronized (this) {
            polling = true;
            // The first poll runs 100 ms after start().
            handler.sendEmptyMessageDelayed(MSG_POLL, 100);
        }
    }

    public void stop() {
        synchronized (this) {
            polling = false;
            handler.removeMessages(MSG_POLL);
        }
    }

}
