package com.welsavel.ignite.registration;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.stateworker.IgniteVersionCheckStateWorker;
import com.ValnoMex.LogiaDeck.stateworker.StateWorkerException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

/**
 * Registers the device's id (DTID, the persistent activation id) with the backend (task 940000)
 * through the version check: once the backend answered it, the id is stored as registered and
 * event 609112 tells the app, whose mapping then runs the version check flow. A failed call
 * fails the task for its retry logic.
 */
public class DtidRegistrationTaskWorker extends TaskWorker {

    private static final String TAG = "[DtidRegistrationTaskWorker] ";

    public static final String KEY_REGISTERED_DTID = "keyRegisteredDtid";
    public static final int EVENT_DTID_REGISTERED = 609112;

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        IgniteController controller = Ignite.getDefaultController();
        String dtid = new LegacyUUIDHelper(controller.getPreferences()).extractLDActivationGuidFromUuid();
        IgniteVersionCheckStateWorker check = new IgniteVersionCheckStateWorker(taskManager.getContext(), null,
                controller.getDbHelper(),
                AppDataManager.getNormalAppDataHandler(taskManager.getContext()).getRegistrationApiInterface());
        check.setAttributes(taskInfo.getAttributes());
        Exception error = check.startSynchronized();
        if (error != null && !(error instanceof StateWorkerException.IgniteOutdatedException)) {
            Logger.e(TAG + "registration failed", error);
            jobDone(true);
            return false;
        }
        controller.getPreferences().set(KEY_REGISTERED_DTID, dtid);
        Logger.d(TAG + "DTID registered");
        jobDone();
        controller.getEventManager().sendEvent(EVENT_DTID_REGISTERED);
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
