/*
 * Runs a single 30-second countdown and reports its state through LiveData.
 * openExtensionCountDownTimer cancels any earlier timer, posts EXTENSION_TIMER_RESET, then starts
 * a timer whose finish posts EXTENSION_CONFIG_TIMER_FINISHED. Observers get the same LiveData
 * objects from the getters, which create them on first use, and onCleared cancels the timer so
 * that nothing is posted after the ViewModel is gone.
 */
package com.welsavel.ignitefolder.viewmodel;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welsavel.ignite.logger.Logger;

import java.util.concurrent.TimeUnit;

public class SmartFolderViewModel extends ViewModel {
    public static final String logTag =
            "[" + SmartFolderViewModel.class.getSimpleName() + "]";
    public MutableLiveData<Integer> extensionTimerState;
    /**
     * Values posted to extensionTimerState: 0 when a countdown starts and 1 when it runs out.
     */
    public static final int EXTENSION_TIMER_RESET = 0;
    public static final int EXTENSION_CONFIG_TIMER_FINISHED = 1;
    public CountDownTimer countDownTimer;
     /**
      * 30 seconds is 30000 ms, and it is passed as both the total time and the tick interval of
      * the timer.
      */
     public static final long MILLIS_IN_FUTURE = TimeUnit.SECONDS.toMillis(30); //this number is in milliseconds.

    public boolean extensionConfigAttemptedButTimedOut = false;

    public MutableLiveData<Integer> fragId;

    /**
     * Cancels the timer and drops it. Because the field is nulled, later calls do nothing, so this
     * can run both before each new timer and again from onCleared.
     */
    public void closeExtensionCountDownTimer(){
        Logger.d(logTag + " Cancelling countdown timer");
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public MutableLiveData<Integer> getExtensionTimerState() {
        if (extensionTimerState == null){
            extensionTimerState = new MutableLiveData<Integer>();
        }
        return extensionTimerState;
    }

    public MutableLiveData<Integer> getFragId(){
        if(fragId == null){
            Logger.d(logTag + " fragId is null. Instantiate it");
            fragId = new MutableLiveData<>();
        }
        return fragId;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        closeExtensionCountDownTimer();
    }

    public void openExtensionCountDownTimer(){
        //Close any timer that is already running before starting a new one
        closeExtensionCountDownTimer();
        // Through the getter, which creates extensionTimerState when no observer asked for it yet.
        getExtensionTimerState().setValue(EXTENSION_TIMER_RESET);

        //Start a timer that reports through extensionTimerState when it finishes
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, MILLIS_IN_FUTURE) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Reads the field directly because openExtensionCountDownTimer created it through
                // the getter before starting the timer.
                extensionTimerState.setValue(EXTENSION_CONFIG_TIMER_FINISHED);
            }
        };
        countDownTimer.start();
    }
}
