package com.welsavel.igniteui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.carrierspecific.CarrierSpecificConstraintChecker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.storage.IgniteStorage;

/**
 * The carrier's app broadcasts (action R.string.carrier_specific_broadcast_receiver_action) that
 * its branding of the device is done: the wait for the carrier ends as it does when the SIM
 * becomes ready - the operator is stored, the carrier constraint lifted and event 609115 lets the
 * deferred silent install go on. Once the wait has ended, later broadcasts change nothing.
 */
public class CarrierSpecificBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "[" + CarrierSpecificBroadcastReceiver.class.getSimpleName() + "] ";
    /** Optional extra of the broadcast: the carrier's operator (MCC+MNC). */
    public static final String EXTRA_OPERATOR = "operator";

    @Override
    public void onReceive(Context context, Intent intent) {
        IgniteStorage storage = IgniteCommons.getInstance().getStorage();
        if (storage.getBoolean(CarrierSpecificConstraintChecker.Companion.getKEY_CARRIER_SPECIFIC_CHECK_FINISHED())) {
            Logger.d(TAG + "onReceive: carrier check already finished");
            return;
        }
        String operator = intent != null ? intent.getStringExtra(EXTRA_OPERATOR) : null;
        Logger.d(TAG + "onReceive: carrier branding done, operator " + operator);
        storage.set(CarrierSpecificConstraintChecker.KEY_CARRIER_OPERATOR, operator != null ? operator : "");
        storage.set(CarrierSpecificConstraintChecker.Companion.getKEY_CARRIER_SPECIFIC_CHECK_FINISHED(), Boolean.TRUE);
        Ignite.getDefaultController().updateCarrierSpecificConstraintBlockingValue(false);
        Ignite.getDefaultController().getEventManager().sendEvent(CarrierSpecificConstraintChecker.EVENT_CARRIER_SPECIFIC_CHECK_FINISHED);
    }
}
