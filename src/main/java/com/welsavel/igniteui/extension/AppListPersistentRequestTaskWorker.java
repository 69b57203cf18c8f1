/*
 * Fetches the app-list configuration synchronously through AppListConfigStateWorker and reports
 * the outcome to the task manager through jobDone. The no-argument constructor builds its helpers
 * from the IgniteCommons context, while the second constructor takes them directly. After the base
 * class records completion, the overridden jobDone sends event 600140, but only on success. The
 * static updateMainRepoAppListConfig copies the saved response into persisted storage, clears the
 * MainRepo app-list cache, and then applies the configured options.
 */
package com.welsavel.igniteui.extension;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.stateworker.AppListConfigStateWorker;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.util.AfterWizardSuppressionHelper;
import com.welsavel.igniteui.view.util.AppListHelper;

public class AppListPersistentRequestTaskWorker extends TaskWorker {

    /**
     * A bracketed class name with a trailing space, used as a prefix for debug messages and passed
     * as the tag to Logger.e.
     */
    private static final String TAG = "[" + com.welsavel.igniteui.extension.AppListPersistentRequestTaskWorker.class.getSimpleName() + "] ";

    // Communication Keys
    private final String keyResultCodeString = "ResultCode";

    private final AppDataHandler appDataHandler;
    private final AppListHelper appListHelper;
    private final AfterWizardSuppressionHelper afterWizardSuppressionHelper;


    /**
     * All three collaborators are built from the context held by IgniteCommons, so that context
     * must already be set when this worker is created.
     */
    public AppListPersistentRequestTaskWorker() {
        this(AppDataManager.getNormalAppDataHandler(IgniteCommons.getInstance().getContext()),
                AppListHelper.getInstance(IgniteCommons.getInstance().getContext()),
                new AfterWizardSuppressionHelper(IgniteCommons.getInstance().getContext()));
    }

    @VisibleForTesting
    public AppListPersistentRequestTaskWorker(AppDataHandler appDataHandler,
                                              AppListHelper appListHelper,
                                              AfterWizardSuppressionHelper afterWizardSuppressionHelper
    ) {
        this.appDataHandler = appDataHandler;
        this.appListHelper = appListHelper;
        this.afterWizardSuppressionHelper = afterWizardSuppressionHelper;
    }

    public static void updateMainRepoAppListConfig() {
        AppListHelper appListHelper = AppListHelper.getInstance(IgniteCommons.getInstance().getContext());
        AfterWizardSuppressionHelper afterWizardSuppressionHelper = new AfterWizardSuppressionHelper(IgniteCommons.getInstance().getContext());
        updateMainRepoAppListConfig(appListHelper, afterWizardSuppressionHelper);
    }
    /**
     * The order matters here. The version is persisted first, then the cache is cleared, and the
     * config is replaced last. When the options are null or not yet received, the cache is still
     * cleared but MainRepo keeps its previous config.
     */
    public static void updateMainRepoAppListConfig(AppListHelper appListHelper,
                                                   AfterWizardSuppressionHelper afterWizardSuppressionHelper) {

        //store cached value on persistance so that it can be available to send it to the APP without fetching it again.

        afterWizardSuppressionHelper.setAppListConfigVersion(appListHelper.getSavedResponse());

        //Apply the new configuration in the MainRepo
        MainRepo mainRepo = AndroidApplicationInstance.getMainRepo();
        mainRepo.getAppListCache().invalidate();
        AppListOptions item = appListHelper.getConfiguredAppListOptions();
        // Applies only a config that exists and is marked as received, so a half-loaded
        // AppListOptions never reaches MainRepo.
        if (null != item && item.getIsConfigReceived()) {
            mainRepo.updateAppListConfig(item);
        }
    }

    @Override
    public boolean onStartTask(TaskManager manager, TaskInfo info) {
        try {
            // The second argument is null. The request source comes from the task attributes, so
            // the state worker can tell which trigger started the fetch.
            AppListConfigStateWorker appListConfigStateWorker =
                    new AppListConfigStateWorker(IgniteCommons.getInstance().getContext(),
                            null,
                            appListHelper,
                            appDataHandler.getConfigsApiInterface(),
                            info.getAttributes().getSource());

            // startSynchronized returns its failure instead of throwing it. Rethrowing the failure
            // sends it through the single catch below, which logs it and marks the job as failed.
            Exception e = appListConfigStateWorker.startSynchronized();

            if(null != e) {
                throw e;
            }
            jobDone();

        } catch (Exception e) {
            Logger.e(TAG, e);
            jobDone(true);
        }
        // Returns false on every path; the outcome is carried only by the jobDone calls above.
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager manager, TaskInfo info) {
        return false;
    }

    @Override
    public boolean jobDone(boolean isFailed) {
        // The base class handles the completion first. The event is then sent only when isFailed
        // is false, and the base result is returned unchanged.
        boolean result = super.jobDone(isFailed);

        if (!isFailed) {
            Logger.d(TAG+"jobDone: AppList Config Retrieved");
            Ignite.getDefaultController().getEventManager().sendEvent(600140);
        }

        return result;
    }
}
