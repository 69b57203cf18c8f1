/*
 * Connects the app-install engine to the UI. A process-wide singleton, created by init, picks
 * feature gates from the UI config, listens for download and install callbacks, and turns them
 * into status notifications and package-local broadcasts. The constructor wires its collaborators
 * in a fixed order and returns early in the suspend process, leaving the disabled gates in place
 * and the context and connector null. configureGates rebuilds most gates from a UiConfig and,
 * depending on MR state and throttling, runs the MR or OOBE wizard setup, which may schedule a
 * wizard-launch notification. Each callback method shows or dismisses a notification keyed by
 * application id, reports progress through sendProgressBroadcast or handleProgressEvent, and
 * deletes the cache directory after failed downloads and after every installation result.
 */
package com.welsavel.igniteui.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.appinstaller.exceptions.AppInstallException;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.helper.SuspendHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.network.DownloaderTaskWorker;
import com.welsavel.ignite.notification.IgniteNotification;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.packagemanagement.ApplicationTaskWorker;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.task.PendingWizardTaskConstraint;
import com.welsavel.ignitefolder.FolderContentHelper;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.SdkIntegrationHelper;
import com.welsavel.igniteui.appdetails.logic.AppDetailsInterface;
import com.welsavel.igniteui.controller.gate.AppCardInstallButtonUIGate;
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate;
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGateDisabled;
import com.welsavel.igniteui.controller.gate.InstallButtonAppCounterGate;
import com.welsavel.igniteui.controller.gate.InstallButtonAppCounterGateDisabled;
import com.welsavel.igniteui.controller.gate.NotificationWizardNotificationUIGate;
import com.welsavel.igniteui.controller.gate.NotificationWizardNotificationUIGateDisabled;
import com.welsavel.igniteui.controller.gate.OptInFotaNotificationUiGate;
import com.welsavel.igniteui.controller.gate.OptInUIGate;
import com.welsavel.igniteui.controller.gate.OptInUIGateDisabled;
import com.welsavel.igniteui.controller.gate.OptinFotaNotificationUIGateDisabled;
import com.welsavel.igniteui.controller.gate.WizardReminderNotificationUIGate;
import com.welsavel.igniteui.controller.gate.WizardReminderNotificationUIGateDisabled;
import com.welsavel.igniteui.delivers.CompanionAppUtils;
import com.welsavel.igniteui.extension.SmartFolderContentImpl;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.mba.MbaNotificationUtils;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.newdynamic.DynamicUtils;
import com.welsavel.igniteui.notification.IgniteNotificationFactory;
import com.welsavel.igniteui.notification.NotificationType;
import com.welsavel.igniteui.odfe.OdfeNotificationUiGate;
import com.welsavel.igniteui.odfe.OdfeNotificationUiGateDisabled;
import com.welsavel.igniteui.odfe.OdfeV2NotificationUiGate;
import com.welsavel.igniteui.odfe.OdfeV2NotificationUiGateDisabled;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.MRUtils;
import com.welsavel.igniteui.util.MRWizardThrottleUtils;
import com.welsavel.igniteui.util.PendingWizardConstraintManager;
import com.welsavel.igniteui.util.Utils;
import com.welsavel.igniteui.view.util.AppListHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the gates and the engine connector. Most fields are public and are replaced by
 * configureGates, the setters, or tests.
 */
public class UIController {

  /**
   * Null until init runs. getInstance returns whatever init or setInstance stored last, so callers
   * that run before init get null.
   */
  public static UIController instance = null;

  public static final String TAG = "[" + UIController.class.getSimpleName() + "] ";

  /**
   * Assigned only after the suspend-process check in the constructor, so it stays null in that
   * process. The callbacks and broadcasts read it.
   */
  public Context context;

  public IgniteNotificationManager notificationManager;

  /**
   * Each gate starts as its Disabled variant in the constructor, so the getters have an object to
   * return even if the constructor exits early. configureGates or the setters replace them later.
   */
  public WizardReminderNotificationUIGate wizardReminderGate;
  /**
   * Only scheduleWizardNotification or the setter replaces this gate. configureGates leaves it
   * disabled unless a wizard notification flow is chosen.
   */
  public NotificationWizardNotificationUIGate notificationWizardGate;
  public FirstBootOptOutNotificationUIGate firstBootOptOutGate;
  public OptInFotaNotificationUiGate optInFotaGate;
  public OdfeNotificationUiGate odfeGate;
  public OdfeV2NotificationUiGate odfeV2Gate;
  public OptInUIGate optInGate;
  public InstallButtonAppCounterGate installButtonAppCounterGate;
  /**
   * Raw map from package name to a WeakReference of App, filled by putApp. Entries whose App has
   * been collected stay in the map until removeApp is called.
   */
  public HashMap appRefs;
  public AppDetailsInterface appDetailsInterface;
  public AppListHelper appListHelper;
  /**
   * Broadcast actions sent by sendProgressBroadcast. The download action carries a real
   * percentage; the other four carry UNUSED_PERCENTAGE through handleProgressEvent.
   */
  public static final String APP_DOWNLOAD_IN_PROGRESS =
      "com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING";
  public static final String APP_START_INSTALLING =
      "com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING";
  public static final String APP_INSTALLED =
      "com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING";
  public static final String APP_ERROR_DOWNLOADING =
      "com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING";
  public static final String APP_ERROR_INSTALLING =
      "com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING";
  /**
   * Intent extra keys that receivers of these broadcasts read.
   */
  public static final String PACKAGE_NAME = "package_name";
  public static final String PACKAGE_PROGRESS_PERCENTAGE = "PACKAGE_PROGRESS_PERCENTAGE";
  /**
   * Sent as the percentage for start-installing, installed and error events, which have no
   * progress value.
   */
  public static final int UNUSED_PERCENTAGE = -1;
  /**
   * Compared against wizardFlowType and mrWizardFlowType. Only the OOBE values select a branch;
   * any other value takes the notification path.
   */
  public static final String WIZARD_FLOW_TYPE_OOBE = "OOBE";
  public static final String WIZARD_FLOW_TYPE_NOTIFICATION = "Notification";
  public static final String MR_WIZARD_FLOW_TYPE_OOBE = "MR_OOBE";
  public static final String MR_WIZARD_FLOW_TYPE_NOTIFICATION = "MR_Notification";

  /**
   * Source of the UiConfig and of engine callbacks. It is null in the suspend process.
   */
  public IgniteConnector igniteConnector;
  public AfterWizardHelper afterWizardHelper;
  /**
   * Unlike the other gates, it has no disabled default and stays null until configureGates runs,
   * which appCardInstallButtonClicked checks for.
   */
  public AppCardInstallButtonUIGate appCardInstallButtonGate;
  /**
   * Set to null first and built only after the suspend check, so it stays null in that process.
   */
  public SmartFolderContentImpl smartFolderContent;
  /**
   * Holds the callback that the constructor registers on igniteConnector.
   */
  public IgniteConnectorCallbackImpl callback;
  public FolderContentHelper folderContentHelper;

  /**
   * Tests may call this constructor directly; other callers go through init so the singleton gets
   * set. Order matters: context and afterWizardHelper must be set before
   * initPendingWizardConstraints and configureGates use them, and appListHelper must be set before
   * configureGates because scheduleWizardNotification reads it.
   */
  @VisibleForTesting
  public UIController(Context context, AfterWizardHelper afterWizardHelper) {

    Logger.d(TAG + "UIController: init");

    // The disabled gates come first, so the eight gate fields above are non-null even when the
    // suspend-process check below returns early.
    wizardReminderGate = new WizardReminderNotificationUIGateDisabled();
    notificationWizardGate = new NotificationWizardNotificationUIGateDisabled();
    firstBootOptOutGate = new FirstBootOptOutNotificationUIGateDisabled();
    optInFotaGate = new OptinFotaNotificationUIGateDisabled();
    odfeGate = new OdfeNotificationUiGateDisabled();
    odfeV2Gate = new OdfeV2NotificationUiGateDisabled();
    optInGate = new OptInUIGateDisabled();
    installButtonAppCounterGate = new InstallButtonAppCounterGateDisabled();

    smartFolderContent = null;

    appRefs = new HashMap();

    // The startup usage check runs in every process, including the suspend one, because it comes
    // before the early return.
    SuspendHelper suspendHelper = new SuspendHelper();
    suspendHelper.doStartupUsageCheck(context);

    // In the suspend process the constructor stops here, leaving context, igniteConnector,
    // notificationManager and callback null. Methods that read them, such as install or the
    // reschedule methods, depend on a controller built in another process.
    if (suspendHelper.currentProcessIsIgniteSuspendProcess(context)) {
      Logger.d(TAG + "UIController: current process is the Suspend process, no need to initialize UIController");
      return;
    }

    this.context = context;
    this.afterWizardHelper = afterWizardHelper;

    this.igniteConnector = IgniteConnector.getInstance(context);

    // The default engine controller supplies both the config for the wizard constraints and the
    // engine controller used for the smart folder content below.
    IgniteController igniteController = Ignite.getDefaultController();
    initPendingWizardConstraints(igniteController.getIgniteConfig());

    appListHelper = AppListHelper.getInstance(context);
    // Gates are chosen from the connector's current UiConfig. configureGates can be called again
    // later with a newer config.
    configureGates(igniteConnector.getUiConfig());

    PackageAddedController.INSTANCE.init(context);

    notificationManager = IgniteNotificationManager.getInstance(context);

    // Registered after notificationManager is set, because every callback method displays or
    // dismisses notifications through it.
    callback = new IgniteConnectorCallbackImpl();
    igniteConnector.registerCallback(callback);

    smartFolderContent = new SmartFolderContentImpl(igniteController.getIgniteEngineController());
    folderContentHelper = FolderContentHelper.init(context, smartFolderContent);

    // Checks or applies the MBA firmware flag each time a controller is created; see
    // initMbaFirmwareFlag.
    initMbaFirmwareFlag(context);
  }

  /**
   * Registers the constraint manager as the pending-wizard task handler only when the config asks
   * to constrain background tasks. The manager's polling loop is started in both cases. Reads the
   * context field, so context must already be assigned.
   */
  public final void initPendingWizardConstraints(IgniteConfig igniteConfig) {
    if (igniteConfig.shouldConstrainBackgroundTasksForWizard()) {
      Logger.d(TAG + "Enabling PendingWizardConstraintManager");
      PendingWizardConstraintManager manager = PendingWizardConstraintManager.INSTANCE;
      manager.init(context);
      PendingWizardTaskConstraint.Companion.registerHandler(manager);
    }

    Logger.d(TAG + "Start the Knox AER polling loop");
    PendingWizardConstraintManager.INSTANCE.start(context);
  }

  /**
   * Returns null until init or setInstance has run.
   */
  synchronized public static UIController getInstance() {
    Logger.d(TAG + "getInstance()");
    return instance;
  }

  /**
   * Every call builds a new controller and replaces the singleton.
   */
  synchronized public static UIController init(Context context, AfterWizardHelper afterWizardHelper) {
    Logger.d(TAG + "create()");
    instance = new UIController(context, afterWizardHelper);
    return instance;
  }

  /**
   * Replaces the singleton without running the constructor, for example with a test instance.
   */
  synchronized public static void setInstance(UIController instance) {
    UIController.instance = instance;
  }

  /**
   * Asks the current wizard-notification gate to schedule its launch notification with a fresh
   * UiConfig. That gate is the disabled one unless scheduleWizardNotification has run.
   */
  public void rescheduleNotificationWizardNotificationIfPossible() {
    notificationWizardGate.scheduleNotificationToLaunchWizard(context, igniteConnector.getUiConfig());
  }

  /**
   * Uses whatever opt-in FOTA gate configureGates last created, with the connector's current
   * config.
   */
  public void rescheduleOptInFotaNotificationNotification() {
    optInFotaGate.scheduleOptInFotaReminderNotification(context,
        igniteConnector.getUiConfig());
  }

  /**
   * Rebuilds the reminder, ODFE, ODFE v2, opt-in FOTA, opt-in, install counter, app-card button
   * and first-boot gates from uiConfig, and runs at most one wizard setup in between. The MR setup
   * needs the MR flow on, opt-in FOTA off and the device in the after-wizard MR state. For
   * example, MR on with FOTA on goes to the OOBE path. If the MR state holds but the wizard is
   * throttled, neither wizard setup runs. The method is synchronized, so concurrent
   * reconfigurations do not interleave their gate assignments.
   */
  public synchronized void configureGates(UiConfig uiConfig) {
    Logger.d(TAG + "Configure Gates...");

    wizardReminderGate = WizardReminderNotificationUIGate.Companion.createGate(uiConfig);
    odfeGate = OdfeNotificationUiGate.Companion.createGate(uiConfig);
    odfeV2Gate = OdfeV2NotificationUiGate.Companion.createGate(uiConfig);
    optInFotaGate = OptInFotaNotificationUiGate.Companion.createGate(uiConfig);

    // With no AfterWizardHelper both wizard setups are skipped, since each of them calls into it.
    if (afterWizardHelper != null) {
      Logger.d(TAG + "Configure Gates... Will check for MR Wizard State...");
      // If any one of these three conditions fails, not only the MR-state check, control falls
      // through to the OOBE setup.
      if (uiConfig.mrWizardFlowEnabled()
          && !uiConfig.optInFotaEnabled()
          && MRUtils.isInAfterWizardMRState(context, uiConfig.mrWizardOnlyAfterMajorVersion())) {
        if (!MRWizardThrottleUtils.INSTANCE.isWizardThrottled()) {
          Logger.d(TAG + "Configure Gates... In MR State... MR Wizard Not Throttled...");
          configureMrWizardGates(uiConfig);
        } else {
          Logger.d(TAG + "Configure Gates... In MR State... MR Wizard Is Throttled...");
        }
      } else {
        Logger.d(TAG + "Configure Gates... Not In MR State...");

        Logger.d(TAG + "Configure Gates... Will check for Wizard State...");
        configureOobeWizardGates(uiConfig);
      }
    } else {
      Logger.d(TAG + "AfterWizardHelper null...");
    }

    optInGate = OptInUIGate.createGate(uiConfig);
    installButtonAppCounterGate =
        InstallButtonAppCounterGate.createGate(uiConfig);
    // This gate receives the controller itself, unlike the others.
    appCardInstallButtonGate = AppCardInstallButtonUIGate.createGate(this, uiConfig);

    firstBootOptOutGate = FirstBootOptOutNotificationUIGate.Companion.createGate(uiConfig);

  }

  /**
   * If the wizard is enabled with flow type OOBE, afterWizardHelper decides the special flow with
   * false. Any other flow type, including null because TextUtils.equals handles null, calls
   * checkAndDisableIgniteLauncher and schedules the wizard notification with false. A disabled
   * wizard only calls checkAndDisableIgniteLauncher.
   */
  public final void configureOobeWizardGates(UiConfig uiConfig) {
    Logger.d(TAG + "configureOOBEWizardGatesIfNeeded: wizardEnabled: " + uiConfig.wizardEnabled());
    if (uiConfig.wizardEnabled()) {
      String wizardFlowType = uiConfig.wizardFlowType();
      Logger.d(TAG + "wizard is enabled with trigger: " + wizardFlowType);
      if (TextUtils.equals(wizardFlowType, WIZARD_FLOW_TYPE_OOBE)) {
        afterWizardHelper.determineIsSpecialFlow(false);
      } else {
        afterWizardHelper.checkAndDisableIgniteLauncher();
        scheduleWizardNotification(uiConfig, false);
      }
    } else {
      Logger.d(TAG + "wizard is not enabled");
      afterWizardHelper.checkAndDisableIgniteLauncher();
    }
  }

  /**
   * Same structure as configureOobeWizardGates, but for the MR flow values. It passes true, so the
   * notification is scheduled even when a previous session id exists.
   */
  public final void configureMrWizardGates(UiConfig uiConfig) {
    Logger.d(TAG + "configureMRWizardGatesIfNeeded: mrWizardFlowEnabled: " + uiConfig.mrWizardFlowEnabled());
    if (uiConfig.mrWizardFlowEnabled()) {
      String mrWizardFlowType = uiConfig.mrWizardFlowType();
      Logger.d(TAG + "MR wizard is enabled with trigger: " + mrWizardFlowType);
      if (TextUtils.equals(mrWizardFlowType, MR_WIZARD_FLOW_TYPE_OOBE)) {
        afterWizardHelper.determineIsSpecialFlow(true);
      } else {
        afterWizardHelper.checkAndDisableIgniteLauncher();
        scheduleWizardNotification(uiConfig, true);
      }
    } else {
      Logger.d(TAG + "MR wizard is not enabled");
      afterWizardHelper.checkAndDisableIgniteLauncher();
    }
  }

  /**
   * Always replaces notificationWizardGate from uiConfig, but schedules only when the stored
   * already-scheduled flag is false. It then also needs either an empty previous session id from
   * appListHelper or shouldSaveSpecialEdgeCaseFlowToStorage set to true. For example, the MR path
   * (true) schedules even when a session id is present, while the OOBE notification path (false)
   * with a session id present does not.
   */
  public final void scheduleWizardNotification(UiConfig uiConfig, boolean shouldSaveSpecialEdgeCaseFlowToStorage) {
    notificationWizardGate = NotificationWizardNotificationUIGate.Companion.createGate(uiConfig);
    if (!IgniteCommons.getInstance().getStorage()
        .getBoolean("keyWizardFlowTriggerNotificationAlreadyScheduled")) {
      Logger.d(TAG + "wizard is enabled with trigger Notification. Creating NotificationWizardNotificationUIGate with config");

      //make sure this is the first opening of the app then schedule notification trigger
      if ((appListHelper != null
          && appListHelper.getPreviousSessionId().equals(""))
          || shouldSaveSpecialEdgeCaseFlowToStorage) {
        notificationWizardGate.scheduleNotificationToLaunchWizard(context, uiConfig);
      }
    } else {
      Logger.d(TAG + "wizard trigger notification is already scheduled. No need to reschedule");
    }
  }

  public OdfeNotificationUiGate getOdfeNotificationUIGate() {
    return odfeGate;
  }

  public OdfeV2NotificationUiGate getOdfeV2NotificationUIGate() {
    return odfeV2Gate;
  }

  /**
   * Does nothing until configureGates has created the app-card gate.
   */
  public void appCardInstallButtonClicked(Context c, App app) {
    if (appCardInstallButtonGate == null) return;

    appCardInstallButtonGate.onButtonClicked(c, app);
  }

  public NotificationWizardNotificationUIGate getNotificationWizardNotificationUIGate() {
    return notificationWizardGate;
  }

  public OptInFotaNotificationUiGate getOptInFotaNotificationUIGate() {
    return optInFotaGate;
  }

  public WizardReminderNotificationUIGate getWizardReminderNotificationUIGate() {
    return wizardReminderGate;
  }

  public OptInUIGate getOptInUIGate() {
    return optInGate;
  }

  public InstallButtonAppCounterGate getInstallButtonAppCounterGate() {
    return installButtonAppCounterGate;
  }

  public FirstBootOptOutNotificationUIGate getFirstBootOptOutUIGate() {
    return firstBootOptOutGate;
  }

  public SmartFolderContentImpl getSmartFolderContentImpl() {
    return smartFolderContent;
  }

  /**
   * Stores only a weak reference, so the map does not keep App objects alive. A later put for the
   * same package replaces the old reference.
   */
  public void putApp(String packageName, App app) {
    appRefs.put(packageName, new WeakReference(app));
  }

  /**
   * Returns null both when no entry exists and when the App has been garbage collected.
   */
  public App getApp(String packageName) {
    WeakReference ref = (WeakReference) appRefs.get(packageName);
    return ref == null ? null : (App) ref.get();
  }

  public void removeApp(String packageName) {
    appRefs.remove(packageName);
  }

  /**
   * Starts a download through the connector with fixed flags. Progress comes back through the
   * callback methods below.
   */
  public void install(App app) {
    igniteConnector.downloadApp(app, true, false,false, true);
  }

  /**
   * Deletes the app cache directory, including the directory itself. Returns false if any part
   * fails or an exception is thrown.
   */
  public boolean deleteCache(Context context) {
    try {
      File dir = context.getCacheDir();
      return deleteDir(dir);
    } catch (Exception e) {
      Logger.d("Cache Deletion Exception: ", e);
    }
    return false;
  }

  /**
   * Deletes depth-first: children are removed before their parent, because File.delete only
   * removes empty directories. It stops at the first failure and leaves later entries in place.
   * Returns false for null or for a path that is neither a file nor a directory, such as one that
   * does not exist.
   */
  public boolean deleteDir(File dir) {
    if (dir != null && dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
      return dir.delete();
    } else if (dir != null && dir.isFile()) {
      return dir.delete();
    } else {
      return false;
    }
  }

  public FolderContentHelper getFolderContentHelper() {
    return folderContentHelper;
  }

  public IgniteConnector getIgniteConnector() {
    return igniteConnector;
  }

  public AppDetailsInterface getAppDetailsInterface() {
    return appDetailsInterface;
  }

  public void setAppDetailsInterface(AppDetailsInterface appDetailsInterface) {
    this.appDetailsInterface = appDetailsInterface;
  }

  public void setOptInUIGate(OptInUIGate optInGate) {
    this.optInGate = optInGate;
  }

  public void setInstallButtonAppCounterGate(InstallButtonAppCounterGate installButtonAppCounterGate) {
    this.installButtonAppCounterGate = installButtonAppCounterGate;
  }

  public void setWizardReminderNotificationUIGate(WizardReminderNotificationUIGate wizardReminderGate) {
    this.wizardReminderGate = wizardReminderGate;
  }

  public void setNotificationWizardNotificationUIGate(NotificationWizardNotificationUIGate notificationWizardNotificationUIGate) {
    this.notificationWizardGate = notificationWizardNotificationUIGate;
  }

  /*
   * Ignite SDK Callback Methods
   */

  public static String getCancelTitle(UIController controller, LocaleConfigResources resources, String installSource) {
    // Forwards to getCancelActionTitle. These static helpers take the controller explicitly, and
    // the inner callback class calls them with UIController.this.
    return controller.getCancelActionTitle(resources, installSource);
  }

  public static IgniteNotificationManager getNotificationManager(UIController controller) {
    return controller.notificationManager;
  }

  public static Context getContext(UIController controller) {
    return controller.context;
  }

  /**
   * Sends the given percentage unchanged. Used for download progress, where 0 marks the start.
   */
  public static void broadcastProgress(UIController controller, String action, String packageName, int progressPercentage) {
    controller.sendProgressBroadcast(action, packageName, progressPercentage);
  }

  public static LocaleConfigResources getLocaleResources(UIController controller, Context context) {
    return controller.loadLocaleResources(context);
  }

  /**
   * Goes through handleProgressEvent, which adds companion-app handling and sends
   * UNUSED_PERCENTAGE.
   */
  public static void dispatchProgress(UIController controller, String action, String packageName, String installSource) {
    controller.handleProgressEvent(action, packageName, installSource);
  }

  /**
   * Receives download and install events from IgniteConnector. Notifications are built and
   * dismissed per applicationId, and progress is also broadcast inside the app.
   */
  public class IgniteConnectorCallbackImpl implements IgniteConnector.Callback {
    @Override
    public void onDownloadProgress(int applicationId, String packageName, String appName,
                                   long downloadedBytes, double progress,
                                   NotificationType displayNotification, String callSource,
                                   String installSource, String rawConfig, Source source) {
      Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
          + " onDownloadProgress: packageName: " + packageName + " Install Source: " + installSource);
      try {
        // Per-download opt-out flag; for example, id 7 and package a.b give
        // stop-download-progress-notification-7-a.b. When it is true the progress notification is
        // skipped but the broadcast still goes out. onDownloadEnded removes it.
        final String STOP_KEY = "stop-download-progress-notification-" + applicationId + "-" + packageName;
        boolean stop = IgniteCommons.getInstance().getStorage().getBoolean(STOP_KEY, false);
        if (!stop && shouldDisplayNotification(displayNotification)) {
          LocaleConfigResources resources = getLocaleResources(UIController.this, getContext(UIController.this));
          String installingString = resources.getResMsgDownloading();
          // The cancel title may be empty, depending on config and install source; see
          // getCancelActionTitle.
          final String cancelTitle = getCancelTitle(UIController.this, resources, installSource);
          IgniteNotification notification = IgniteNotificationFactory.buildDownloadProgressNotification(getContext(UIController.this),
              applicationId, progress, displayNotification, appName, installingString, cancelTitle, packageName, rawConfig, installSource, source);
          getNotificationManager(UIController.this).display(notification);
        }
        // Progress is rounded to an int, so 42.6 becomes 43. It is sent even when no notification
        // is shown.
        broadcastProgress(UIController.this, APP_DOWNLOAD_IN_PROGRESS, packageName, (int)Math.round(progress));
      } catch (IllegalArgumentException e) {
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onDownloadProgress: Exception: ", e);
        getNotificationManager(UIController.this).dismissByApplicationId(applicationId);
      }
    }

    /**
     * Only HEADS_UP, DEFAULT and LOW_PRIORITY show a notification. Any other type still gets its
     * broadcasts.
     */
    public final boolean shouldDisplayNotification(NotificationType notificationType) {
      boolean result = false;
      switch (notificationType) {
        case HEADS_UP:
        case DEFAULT:
        case LOW_PRIORITY:
          result = true;
          break;
        default:
          result = false;
      }
      return result;
    }

    @Override
    public void onDownloadStarted(int applicationId, String packageName, String appName,
                                  NotificationType displayNotification, String callSource,
                                  String installSource, String rawConfig, Source source) {
      try {

        Logger.d("[UIController][IgniteConnectorCallbackImpl] onDownloadStarted: " + applicationId
            + " installSource: " + installSource);

        Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
            + " onDownloadStarted: packageName: " + packageName + " Install Source: " + installSource);
        if (shouldDisplayNotification(displayNotification)) {
          LocaleConfigResources resources = getLocaleResources(UIController.this, getContext(UIController.this));

          String pendingString;

          // GMBA installs show the in-queue text; other installs show the pending text.
          if (DynamicUtils.isGmbaProgressNotification(installSource))
            pendingString = resources.getResMsgInQueue();
          else
            pendingString = resources.getResMsgPending();

          // Here the cancel title is always used, unlike onDownloadProgress, which may leave it
          // empty.
          String cancelTitle = resources.getResTitleCancel();
          IgniteNotification notification = IgniteNotificationFactory.buildDownloadStartedNotification(getContext(UIController.this), applicationId,
              displayNotification, appName, pendingString, cancelTitle, rawConfig, installSource, source);
          getNotificationManager(UIController.this).display(notification);
        }
        // Marks the start with 0 percent, even when the notification is suppressed.
        broadcastProgress(UIController.this, APP_DOWNLOAD_IN_PROGRESS, packageName, 0);
      } catch (IllegalArgumentException e) {
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onDownloadStarted: Exception: ", e);
      }
    }

    @Override
    public void onDownloadWillBeRestartedLater(int applicationId, String packageName, String appName,
                                               Exception e, NotificationType displayNotification,
                                               String callSource, String installSource, String rawConfig, Source source) {
      try {
        // Companion apps are stopped before anything else, so they stop even when an error is
        // passed in.
        CompanionAppUtils.INSTANCE.stopCompanionAppsForSTI(getContext(UIController.this), packageName);
        // A non-null exception is rethrown into the catch below, which logs it and dismisses the
        // notification instead of showing the pending one.
        if (e != null) {
          throw e;
        }
        Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
            + " onDownloadWillBeRestartedLater: packageName: " + packageName + " Install Source: " + installSource);

        if (shouldDisplayNotification(displayNotification)) {
          LocaleConfigResources resources = getLocaleResources(UIController.this, getContext(UIController.this));
          String downloadpendingString = resources.getResMsgDownloadPending();
          String cancelTitle = resources.getResTitleCancel();
          IgniteNotification notification = IgniteNotificationFactory.buildDownloadPendingNotification(getContext(UIController.this),
              applicationId, displayNotification, appName, downloadpendingString, cancelTitle, rawConfig, installSource, source);
          getNotificationManager(UIController.this).display(notification);
        }
      } catch (Exception ex) {
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onDownloadWillBeRestartedLater: Exception: ", ex);
        getNotificationManager(UIController.this).dismissByApplicationId(applicationId);
      }
    }

    @Override
    public void onDownloadEnded(int applicationId, String packageName, String appName, Exception e,
                                NotificationType displayNotification, String callSource, String installSource,
                                String rawConfig, String iconUrl, String rawDrsConfig, Source source) {
      try {
        Logger.d("[UIController][IgniteConnectorCallbackImpl] onDownloadEnded: "
                + applicationId + " PackageName : " + packageName + " Exception : " + e);
        Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
                + " onDownloadEnded: packageName: " + packageName + " Install Source: " + installSource);
        // The earlier notification for this id is dismissed before any outcome is handled, so a
        // successful download leaves no notification here.
        getNotificationManager(UIController.this).dismissByApplicationId(applicationId);

        final String STOP_KEY = "stop-download-progress-notification-" + applicationId + "-" + packageName;
        // Clears the opt-out flag, so a later download with the same id and package shows progress
        // again.
        IgniteCommons.getInstance().getStorage().remove(STOP_KEY);

        // Source metadata is copied first, so the packageName put afterwards overrides any
        // metadata entry with that key.
        Map data = new HashMap<>();
        if (source != null && source.getMetadata() != null) {
          data.putAll(source.getMetadata());
        }
        data.put("packageName", packageName);
        // Failure path: an error broadcast, an MBA notification with installed=false and status
        // -1, at most one failure notification, then a rethrow.
        if (e != null) {
          UIController.dispatchProgress(UIController.this, APP_ERROR_DOWNLOADING, packageName, installSource);
          MbaNotificationUtils.Companion.showMbaNotificationOnAppInstalled(getContext(UIController.this),
              packageName, installSource, false, applicationId, -1);
          if (shouldDisplayNotification(displayNotification)) {
            LocaleConfigResources resources = getLocaleResources(UIController.this, getContext(UIController.this));
            IgniteNotification notification;
            // A cancelled download gets a tap-to-install notification and a report only for GMBA
            // installs. Other cancellations show nothing.
            if (e instanceof DownloaderTaskWorker.DownloadCancelledException) {
              if (DynamicUtils.isGmbaProgressNotification(installSource)) {
                notification = IgniteNotificationFactory.buildCanceledNotification(getContext(UIController.this),
                    applicationId, displayNotification, iconUrl, installSource, appName,
                    resources.getResMsgTapCanceled(), rawDrsConfig, resources.getInstall(), installSource, source);
                getNotificationManager(UIController.this).display(notification);
                Ignite.getDefaultController().getReportingFacade().report(
                    new MedusaReportingEvent.DownloadCancelledNotificationDisplayed(
                        callSource, rawConfig, installSource,
                        getContext(UIController.this).getPackageName(), data));
              }
            } else if (!(e instanceof ApplicationTaskWorker.OutOfBudgetException)) {
              // Out-of-budget failures show nothing. Every other failure gets the manual-restart
              // notification and a report.
              notification = IgniteNotificationFactory.buildDownloadFailedManualRestartNotification(getContext(UIController.this), applicationId,
                  appName, iconUrl, installSource, displayNotification, resources.getResMsgDownloadFailed(),
                  resources.getResMsgAppDownloadFailedRetry(), rawDrsConfig, resources.getResMsgGoToPlayStore(), installSource, source);
              getNotificationManager(UIController.this).display(notification);
              Ignite.getDefaultController().getReportingFacade().report(
                  new MedusaReportingEvent.DownloadFailedNotificationDisplayedEvent(callSource,
                      rawConfig, installSource, data));
            }
          }
          // Rethrowing routes every failure to the catch block, which deletes the cache. A
          // successful download skips that cleanup.
          throw e;
        }
      } catch (Exception ex) {
        Logger.d("[UIController][IgniteConnectorCallbackImpl] onDownloadEnded: Removing Cache directory as part of clean up of failed download.");
        // Also runs for exceptions raised while building notifications or reports above.
        deleteCache(getContext(UIController.this));
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onDownloadEnded: Exception: ", ex);
      }
    }

    @Override
    public void onInstallationStarted(int applicationId, String packageName, String appName,
                                      NotificationType displayNotification, String callSource,
                                      String installSource, String rawConfig, Source source) {
      try {
        Logger.d("[UIController][IgniteConnectorCallbackImpl] onInstallationStarted: " + applicationId);
        Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
            + " onInstallationStarted: packageName: " + packageName + " Install Source: " + installSource);
        if (shouldDisplayNotification(displayNotification)) {
          LocaleConfigResources resources = getLocaleResources(UIController.this,
              getContext(UIController.this));
          String installingString = resources.getResMsgInstalling();
          IgniteNotification notification = IgniteNotificationFactory.buildInstallStartedNotification(getContext(UIController.this),
              applicationId, displayNotification, appName, installingString, rawConfig, installSource, source);
          getNotificationManager(UIController.this).display(notification);
        }
        // Sent after the notification, and skipped if building it throws IllegalArgumentException.
        UIController.dispatchProgress(UIController.this, APP_START_INSTALLING, packageName, installSource);
      } catch (IllegalArgumentException e) {
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onInstallationStarted: Exception: ", e);
        getNotificationManager(UIController.this).dismissByApplicationId(applicationId);
      }
    }

    @Override
    public void onInstallationEnded(int applicationId, String packageName, String appName,
                                    Exception exception, NotificationType displayNotification,
                                    String callSource, String installSource, String rawConfig,
                                    String rawDrsConfig, int mbaStatus, String iconUrl, Source source) {
      // Unlike onDownloadEnded, only packageName goes into the report data, not the source
      // metadata.
      Map data = new HashMap<>();
      data.put("packageName", packageName);
      try {
        getNotificationManager(UIController.this).dismissByApplicationId(applicationId);
        Logger.d("[UIController][IgniteConnectorCallbackImpl] onInstallationEnded: " + applicationId);
        // The error broadcast goes out before the rethrow, so receivers learn of the failure
        // whatever the catch block then shows.
        if (exception != null) {
          UIController.dispatchProgress(UIController.this, APP_ERROR_INSTALLING, packageName, installSource);
          throw exception;
        }
        UIController.dispatchProgress(UIController.this, APP_INSTALLED, packageName, installSource);
        Logger.d("[UIController][IgniteConnectorCallbackImpl] Notification Type: " + displayNotification.toString()
            + " onInstallationEnded: packageName: " + packageName + " Install Source: " + installSource);
        if (shouldDisplayNotification(displayNotification)) {
          LocaleConfigResources resources = getLocaleResources(UIController.this,
              getContext(UIController.this));
          String appInstalledString = resources.getResMsgTapToLaunch();

          IgniteNotification notification = IgniteNotificationFactory.buildInstallDoneNotification(getContext(UIController.this), applicationId,
              packageName, displayNotification, appName, appInstalledString, source);
          getNotificationManager(UIController.this).display(notification);
        }
        // MBA handling on success gets installed=true and the engine's mbaStatus.
        MbaNotificationUtils.Companion.showMbaNotificationOnAppInstalled(getContext(UIController.this),
            packageName, installSource, true, applicationId, mbaStatus);
      } catch (Exception ex) {
        Logger.e("[UIController][IgniteConnectorCallbackImpl] onInstallationEnded: Exception: ", ex);
        // Only AppInstallException and OutOfBudgetException get a failure notification and the MBA
        // call. Other exceptions, including ones thrown on the success path above, are only
        // logged.
        if (ex instanceof AppInstallException || ex instanceof ApplicationTaskWorker.OutOfBudgetException) {
          if (shouldDisplayNotification(displayNotification)) {
            LocaleConfigResources resources = getLocaleResources(UIController.this, getContext(UIController.this));
            IgniteNotification notification = IgniteNotificationFactory.buildInstallFailedNotification(getContext(UIController.this), applicationId,
                appName, rawDrsConfig, installSource, displayNotification, appName, resources.getResMsgInstallFailed(), iconUrl,
                resources.getResTitleCancel(), resources.getResMsgTapRetry(), installSource, source);
            getNotificationManager(UIController.this).display(notification);
            Ignite.getDefaultController().getReportingFacade().report(
                new MedusaReportingEvent.InstallFailedNotificationDisplayedEvent(callSource,
                    rawConfig, installSource, data));
          }
          MbaNotificationUtils.Companion.showMbaNotificationOnAppInstalled(getContext(UIController.this),
              packageName, installSource, false, applicationId, mbaStatus);
        }
      }
      Logger.d("[UIController][IgniteConnectorCallbackImpl] onInstallationEnded: Removing Cache directory as part of clean up...");
      // Cache cleanup sits outside the try, so it runs after every installation result, success or
      // failure.
      boolean cacheDeleted = deleteCache(getContext(UIController.this));
      Logger.d("[UIController][IgniteConnectorCallbackImpl] onInstallationEnded: Cache was successfully delete without incident? " + cacheDeleted);
    }

    @Override
    public void onGetAppsCompleted(AppList appList, Exception error) {

    }
  }

  /**
   * setPackage limits delivery to receivers inside this app. Reads the context field, so it needs
   * a controller built outside the suspend process.
   */
  public final void sendProgressBroadcast(String action, String packageName, int progressPercentage) {
    Intent intent = new Intent();
    intent.setPackage(context.getPackageName());
    intent.setAction(action);
    intent.putExtra(PACKAGE_NAME, packageName);
    intent.putExtra(PACKAGE_PROGRESS_PERCENTAGE, progressPercentage);
    context.sendBroadcast(intent);
  }

  /**
   * For installs whose source is "delivers", error events stop the package's companion apps and
   * the installed event starts them. Start-installing leaves them unchanged. installSource must be
   * non-null, since equals is called on it. Every event then goes out with UNUSED_PERCENTAGE.
   */
  public final void handleProgressEvent(String action, String packageName, String installSource) {
    if (installSource.equals("delivers")) {
      if (action.equals(APP_ERROR_DOWNLOADING) ||
          action.equals(APP_ERROR_INSTALLING)) {
        CompanionAppUtils.INSTANCE.stopCompanionAppsForSTI(context, packageName);
      } else if (action.equals(APP_INSTALLED)) {
        CompanionAppUtils.INSTANCE.startCompanionAppsForSTI(context, packageName);
      }
    }
    sendProgressBroadcast(action, packageName, UNUSED_PERCENTAGE);
  }

  /**
   * The default comes from the resource flag or a GMBA source. A received app-list config
   * overrides that default, but a GMBA source still gets the cancel title. For example, with the
   * resource true, the config false and a non-GMBA source, the result is an empty string; the same
   * case with a GMBA source returns the cancel title. Any exception while reading the config keeps
   * the default.
   */
  public final String getCancelActionTitle(LocaleConfigResources resources, String installSource) {
    boolean showCTAForDownloadNotification =
        context.getResources().getBoolean(R.bool.SHOW_CTA_FOR_DOWNLOAD_NOTIFICATION)
            || DynamicUtils.isGmbaProgressNotification(installSource);

    try {
      AppListOptions result = AndroidApplicationInstance.getMainRepo().getAppListOptions().getValue();
      if (result != null && result.getIsConfigReceived()) {
        showCTAForDownloadNotification = result.shouldShowCTAForDownloadNotification();
      }
    } catch (Exception e) {
      Logger.e(TAG + "getCancelActionTitle: error getting config for shouldShowCTAForDownloadNotification, " +
          "will use default value: " + showCTAForDownloadNotification);
    }

    boolean isGmbaProgressNotification = DynamicUtils.isGmbaProgressNotification(installSource);

    return (showCTAForDownloadNotification || isGmbaProgressNotification) ? resources.getResTitleCancel() : "";
  }

  /**
   * Uses the repository's locale value. If that value is null or reading it throws, the method
   * falls back to a LocaleConfigResources built from context with null, so callers always get a
   * non-null object.
   */
  public final LocaleConfigResources loadLocaleResources(Context context) {
    LocaleConfigResources configResources;
    try {
      configResources = AndroidApplicationInstance.getMainRepo().getLocale().getValue();
      if (configResources == null) {
        Logger.e(TAG + "getLocalConfigResources: error while getting locale config resources, " +
            "config resources is null");
        configResources = new LocaleConfigResources(context, null);
      }
    } catch (Exception e) {
      Logger.e(TAG + "getLocalConfigResources: error while getting locale config resources", e);
      configResources = new LocaleConfigResources(context, null);
    }
    return configResources;
  }

  /**
   * Runs its check once, guarded by a preference. While the flag-set preference is false, a
   * current version not installed by self-update is marked as an MBA firmware build and reported
   * as global event 583 with the legacy profile id. Both flag-set keys are then stored as true, so
   * later runs take the else branch and only call SdkIntegrationHelper; the first run does not
   * call it.
   */
  public final void initMbaFirmwareFlag(Context context) {
    boolean flagAlreadySet = Ignite.getDefaultController().getPreferences().getBoolean("KEY_IS_MBA_FIRMWARE_BUILD_FLAG_SET");
    Logger.d(TAG + "Gmba Firmware Build Checked Already: " + flagAlreadySet);
    if (!flagAlreadySet) {
      boolean isIgniteUpdated = Utils.isCurrentIgniteVersionInstalledBySelfUpdate(context);
      Logger.d(TAG + "isIgniteUpdated: " + isIgniteUpdated);
      if (!isIgniteUpdated) {
        Logger.d(TAG + "Build is a Gmba Firmware Build, turning Gmba on");
        Ignite.getDefaultController().getPreferences().set(
            "KEY_IS_MBA_FIRMWARE_BUILD", Boolean.TRUE);
        String profileId = new LegacyUUIDHelper().getUUID(false);
        Ignite.getDefaultController().getIgniteEngineController().reportGlobalEvent(
            583, profileId, null);
      }
      Ignite.getDefaultController().getPreferences().set(
          "KEY_IS_MBA_FIRMWARE_BUILD_FLAG_SET", Boolean.TRUE);
      Ignite.getDefaultController().getPreferences().set(
          "KEY_IS_MBA_FIRMWARE_BUILD_SDK_FLAG_SET", Boolean.TRUE);
    } else {
      SdkIntegrationHelper.Companion.setMbaFirmwareFlag(context);
    }
  }
}
