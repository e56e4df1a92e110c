/*
 * Polls the NFC state on its own worker thread, first 100 ms after construction and then every 500
 * ms, posting each reading to a LiveData. There is no start or stop, so polling runs for the whole
 * life of the view model.
 */
package com.pritabex.lima.scene.ifunitnfc.viewmodel;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.IFNfcGetCommand;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.model.domain.IFUnitNfc;

public class IFUnitNfcViewModel extends ViewModel {
    private static final int MSG_POLL = 1;

    private Handler handler;
    private HandlerThread workerThread;
    private Command nfcCommand;

    private MutableLiveData<IFUnitNfc> nfc = new MutableLiveData<>();

    private Command.OnCommandResult<IFUnitNfc> nfcResult = (code, nfcValue) -> {
        nfc.postValue(nfcValue);
    };


    public IFUnitNfcViewModel() {
        workerThread = new HandlerThread("ifunit-nfc-viewmodel");
        workerThread.start();

        // Polls the NFC state every 500 ms
        handler = new Handler(workerThread.getLooper(), message -> {
            if (message.what == MSG_POLL) {
                nfcCommand.execute(nfcResult);
                // The next poll is queued unconditionally, so the chain ends only when onCleared
                // removes the pending message and quits the looper.
                handler.sendEmptyMessageDelayed(MSG_POLL, 500);
            }
            return false;
        });
        // Assigned before the first message is sent, so the callback always sees the command set.
        nfcCommand = new IFNfcGetCommand(AmbaConnection.getInstance());
        handler.sendEmptyMessageDelayed(MSG_POLL, 100);
    }

    public MutableLiveData<IFUnitNfc> getNfc() {
        return nfc;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pending polls are removed before the thread quits.
        handler.removeMessages(MSG_POLL);
        workerThread.quitSafely();
    }
}
