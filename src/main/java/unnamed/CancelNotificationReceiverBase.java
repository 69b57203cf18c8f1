package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of CancelNotificationBroadcastReceiver in place of its Hilt base: the receiver has no injected
 * fields, so there is nothing to inject before it handles the broadcast.
 */
public abstract class CancelNotificationReceiverBase extends BroadcastReceiver {

    public CancelNotificationReceiverBase() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
