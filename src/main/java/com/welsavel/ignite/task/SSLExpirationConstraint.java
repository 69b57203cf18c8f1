/*
 * Holds back queued tasks while the user configuration reports a positive count from
 * getNoValidPinsSSLVersion. Building an instance registers its callback with the shared
 * SSLExpirationHelper. An SSL recovery then calls the inherited postConstraintMightBeChanged, and
 * SSL failures are ignored.
 */
package com.welsavel.ignite.task;

import com.welsavel.ignite.config.UserConfig;
import com.welsavel.ignite.helper.SSLExpirationHelper;
import com.welsavel.ignite.helper.UniqueWorkQueue;

import javax.net.ssl.SSLPeerUnverifiedException;

public class SSLExpirationConstraint extends TaskConstraint {
    public UserConfig userConfig;

    public final SSLExpirationCallback sslListener;

    //==============================================================================================
    //  Constructors
    //==============================================================================================

    public SSLExpirationConstraint(UniqueWorkQueue queue, UserConfig userConfig){
        super(queue);
        this.userConfig = userConfig;
        sslListener = new SSLExpirationCallback();
        SSLExpirationHelper.getInstance().registerCallback(sslListener);

    }

    //==============================================================================================



    @Override
    public boolean shouldBeConstrained(TaskInfo taskInfo) {
        // Task 900009 is never held back by this constraint
        if(taskInfo != null && taskInfo.getId() == 900009){
            return false;
        }
        // Any count above zero constrains the task, and zero or a negative count lets it run.
        return userConfig.getNoValidPinsSSLVersion() > 0;
    }

    public class SSLExpirationCallback implements SSLExpirationHelper.SSLExpirationListener {

        @Override
        public void onSSLFailure(SSLPeerUnverifiedException e) {
            // Nothing to do for now
        }

        @Override
        public void onSSLRecovery() {
            // Flags that shouldBeConstrained may now give a different answer, so it gets evaluated
            // again.
            postConstraintMightBeChanged();
        }
    }

}
