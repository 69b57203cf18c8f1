/*
 * For each start command, this Android Service queues a ReportTask on a named UniqueWorkQueue. The
 * task reads two database flags to decide whether to send an events report and a SIM report. It
 * then either stops the service or hands rescheduling to IgniteCommons. onCreate must run before
 * any task, because the task reads commons and dbHelper. The queue is built in the constructor and
 * quit in onDestroy. Events reports from every instance are serialized through the static lock.
 */
package com.ValnoMex.LogiaDeck.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.helper.UniqueWorkQueue;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.util.AndroidPermissionCheck;

/**
 * ReporterService is the Android Service class responsible for reporting
 * data (such as events) to the server.
 */
public class ReporterService extends Service {
    public static final int REPORT_TYPE_EVENTS = 1;
    public static final int REPORT_TYPE_SIM = 2;
    public static final int REPORT_TYPE_GCM_TOKEN = 3;
    public static final int REPORT_TYPE_UEVENTS = 4;
    public static final String ACTION_WAKE_UP_THE_REPORTER_SERVICE = "ActionWakeUpTheReporterService";
    public static final String REPORT_TYPE = "REPORT_TYPE";
    /**
     * Because it is static, every ReporterService and ReportTask in the process shares it; only
     * sendEvents synchronizes on it.
     */
    public static final Object lock = new Object();
    public UniqueWorkQueue workQueue;
    /**
     * Database Helper used to retrieve Database Info Parameters
     */
    public DBHelper dbHelper;
    /**
     * Current Application instance
     */
    public IgniteCommons commons;

    public ReporterService() {
        // Built in the constructor so it exists before the first onStartCommand; onDestroy quits
        // it.
        workQueue = new UniqueWorkQueue("Reporter");
    }

    public final void stopWorkQueue() {
        if (workQueue != null) {
            Logger.d("[ReporterService] stopUniqueWorkQueue");
            workQueue.quit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are set here and later read by ReportTask.run on the queue's thread.
        commons = IgniteCommons.getInstance();
        dbHelper = Ignite.getDefaultController().getDbHelper();
    }

    @Override
    public void onDestroy() {
        stopWorkQueue();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The parsed Attributes are passed unchanged to each report the task sends.
        Attributes attributes = Attributes.fromJson(intent.getStringExtra("keyAttributesGson"));

        // Every start command posts its task with the same key, 1.
        workQueue.run(1, new ReportTask(getApplicationContext(), AppDataManager.getNormalAppDataHandler(getApplicationContext()), attributes));

        // START_NOT_STICKY means the system does not recreate the service after the process is
        // killed until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Internal task to report events information
     */
    public class ReportTask implements Runnable {

        public final Attributes attributes;
        public AppDataHandler appDataHandler;
        public Context context;

        public ReportTask(Context context, AppDataHandler appDataHandler, Attributes attributes) {
            this.appDataHandler = appDataHandler;
            this.context = context;
            this.attributes = attributes;
        }

        /**
         * Sends Events Report to Events URL
         *
         * @return true on success, false otherwise
         */
        public boolean sendEvents() {
            synchronized (lock) {
                // Holding the shared lock means only one events report is sent at a time across
                // tasks.
                return appDataHandler.getEventApiInterface().sendEventsReport(attributes);
            }
        }

        /**
         * Sends SIM Report to server
         *
         * @return true on success
         */
        public boolean sendSim() {
            return appDataHandler.getEventApiInterface().sendSimReport(attributes);
        }

        /**
         * Combines the results of the previous report with the current one in order determine
         * how the report as a whole went.
         *
         * @param initialState previous result
         * @param result       new result
         * @return combined result
         */
        public boolean combineReportResults(boolean initialState, boolean result) {
            // This acts as a logical AND: once a report has failed, later results cannot restore
            // success. For example, (true,false) and (false,true) both give false. The argument is
            // evaluated before the call, so each enabled report is still sent.
            if (!initialState) {
                return false;
            }
            return result;
        }

        @Override
        public void run() {
            Logger.d("[ReporterService] run: Starting Report Task");
            try {
                // parseBoolean gives false for null or for any text other than "true" (ignoring
                // case), so a missing parameter disables that report.
                boolean report_type_event = Boolean.parseBoolean(dbHelper.getDBAdditionalInfoParam("REPORT_TYPE_EVENTS"));
                boolean report_type_sim = Boolean.parseBoolean(dbHelper.getDBAdditionalInfoParam("REPORT_TYPE_SIM"));

                if (commons.isNetworkConnected()) {
                    // A missing phone-state permission is only logged, and reporting continues.
                    if (Ignite.getDefaultController().getDeviceInfo().isRequiresReadPhoneStatePermission() &&
                            !AndroidPermissionCheck.Companion.canReadPhoneState(context)) {
                        Logger.d("[ReporterService] run:  No PHONE STATE permission -> failed");
                    }

                    // Starts as true, so when both flags are false the task counts as successful
                    // and stops the service.
                    boolean isSuccess = true;
                    // Report Events
                    if (report_type_event) {
                        // sendEvents runs before the combine step, so the SIM report below is
                        // still sent after an events failure.
                        isSuccess = combineReportResults(isSuccess, sendEvents());
                    }
                    if (report_type_sim) {
                        isSuccess = combineReportResults(isSuccess, sendSim());
                    }

                    if (!isSuccess) {
                        Logger.d("[ReporterService] run: Report Failed, Rescheduling...");
                        // On failure, rescheduling is left to IgniteCommons and the service is not
                        // stopped here.
                        commons.stopAndScheduleService(true, 0);
                    } else {
                        Logger.d("[ReporterService] run: Report Successful, Stopping Report Task");
                        // stopSelf() without a start id stops the service even if later start
                        // commands queued more tasks; onDestroy then quits the queue.
                        ReporterService.this.stopSelf();
                    }
                } else {
                    Logger.d("[ReporterService] run: Report Failed, No Network Access, Stopping Report Task");
                    // With no network, the service stops without rescheduling.
                    ReporterService.this.stopSelf();
                }
            } catch (Exception e) {
                // Any exception is only printed, and the service is then neither stopped nor
                // rescheduled.
                e.printStackTrace();
            }

        }
    }
}
