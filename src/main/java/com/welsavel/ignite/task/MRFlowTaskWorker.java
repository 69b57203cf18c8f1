package com.welsavel.ignite.task;

import com.welsavel.ignite.controller.MRStateManagerImpl;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;

/**
 * The silent "major release" flow after a firmware update (task 900013): while the device is in
 * the MR state it asks the backend for the apps to deliver silently after the update.
 */
public class MRFlowTaskWorker extends LegacyGetAppsTaskWorker {

    private static final String TAG = "[" + MRFlowTaskWorker.class.getSimpleName() + "] ";

    public static final String DEVICE_STATE_MR_FLOW_SILENT = "MRFlowSilent";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        if (!MRStateManagerImpl.isInMRState()) {
            Logger.d(TAG + "device is not in the MR state, nothing to do");
            jobDone();
            return false;
        }
        Attributes attributes = taskInfo.getAttributes();
        attributes.putString("DeviceState", DEVICE_STATE_MR_FLOW_SILENT);
        if (attributes.getTriggerSource() == null) {
            attributes.setTriggerSource(DEVICE_STATE_MR_FLOW_SILENT);
        }
        return super.onStartTask(taskManager, taskInfo);
    }
}
