package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of DeepLinkHandledBroadcastReceiver in place of its Hilt base: the receiver has no injected
 * fields, so there is nothing to inject before it handles the broadcast.
 */
public abstract class DeepLinkHandledReceiverBase extends BroadcastReceiver {

    public DeepLinkHandledReceiverBase() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
