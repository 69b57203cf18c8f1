/*
 * Fetches the locale configuration synchronously through LocaleConfigStateWorker. On success it
 * reports completion and starts the next task of the task set stored in its attributes. The
 * overridden jobDone sends event 600141 only when the job did not fail. The static
 * updateMainRepoLocale wraps the configured locale options in LocaleConfigResources and installs
 * them in MainRepo. Its no-argument form builds a LocaleConfigHelper from the IgniteCommons
 * context.
 */
package com.welsavel.igniteui.extension;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.stateworker.LocaleConfigStateWorker;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskSet;
import com.welsavel.ignite.task.TaskWorker;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.LocaleConfigHelper;

public class LocaleConfigPersistentRequestTaskWorker
        extends TaskWorker {

    private static final String TAG = "[" + LocaleConfigPersistentRequestTaskWorker.class.getSimpleName() + "] ";

    private final AppDataHandler appDataHandler;
    private final LocaleConfigHelper localeConfigHelper;

    public LocaleConfigPersistentRequestTaskWorker() {
        this(AppDataManager.getNormalAppDataHandler(IgniteCommons.getInstance().getContext()), new LocaleConfigHelper(IgniteCommons.getInstance().getContext()));
    }

    @VisibleForTesting
    public LocaleConfigPersistentRequestTaskWorker(AppDataHandler appDataHandler, LocaleConfigHelper localeConfigHelper) {
        this.appDataHandler = appDataHandler;
        this.localeConfigHelper = localeConfigHelper;
    }

    public static void updateMainRepoLocale(LocaleConfigHelper localeConfigHelper,
            Context context) {
        MainRepo mainRepo = AndroidApplicationInstance.getMainRepo();
        // With no MainRepo available, the update is skipped silently. Unlike the app-list path,
        // the options are passed on without a null or received check.
        if(mainRepo != null) {
            LocaleConfigItemOptions item = localeConfigHelper.getConfiguredLocaleOptions();
            mainRepo.updateLocale(new LocaleConfigResources(context, item));
        }
    }

    public static void updateMainRepoLocale() {
        LocaleConfigHelper localeConfigHelper = new LocaleConfigHelper(IgniteCommons.getInstance().getContext());
        updateMainRepoLocale(localeConfigHelper, IgniteCommons.getInstance().getContext());
    }

    @Override
    public boolean onStartTask(TaskManager manager, TaskInfo info) {
        try {
            LocaleConfigStateWorker localeConfigResponseWorker =
                new LocaleConfigStateWorker(
                    manager.getContext(),
                    null,
                    localeConfigHelper,
                    appDataHandler.getConfigsApiInterface(),
                    info.getAttributes().getSource());

            // Failures come back as a return value, and rethrowing them routes them to the catch,
            // which marks the job as failed.
            Exception e = localeConfigResponseWorker.startSynchronized();

            if(null != e)
                throw e;

            // Completion is reported before the chained task starts.
            jobDone();
            // The task set is decoded from the worker's inherited taskInfo attributes rather than
            // the info parameter. When the decode yields null, no follow-up task runs.
            TaskSet taskSet = TaskSet.fromAttributes(taskInfo.getAttributes());
            if(null != taskSet)
                taskSet.startNextTask(taskInfo.getAttributes());

        } catch (Exception e) {
            Logger.e(TAG, e);
            jobDone(true);
        }
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager manager, TaskInfo info) {
        return false;
    }

    @Override
    public boolean jobDone(boolean isFailed) {
        // The base class records the outcome first, and its result is returned unchanged whether
        // or not the event is sent.
        boolean result = super.jobDone(isFailed);

        if (!isFailed) {
            Logger.d(TAG+"jobDone: AppList Config Retrieved");
            Ignite.getDefaultController().getEventManager().sendEvent(600141);
        }

        return result;
    }
}
