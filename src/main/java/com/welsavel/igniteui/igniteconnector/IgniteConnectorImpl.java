/*
 * Connects the UI process to the Ignite engine. The constructor builds the UI config, starts the
 * Ignite service unless hibernation applies, and creates the installer task manager. It also
 * registers the four callbacks with the engine, event, action and event-action managers. Engine
 * download and install callbacks become the base class's post* notifications, while app lists,
 * downloads and scheduled tasks flow out through engine and TaskManager calls.
 * EventActionEngineImpl maps incoming event codes to arrays of action codes, many of which
 * ActionCallbackImpl.onActionTrigger carries out. Timestamps and flags in IgniteStorage written by
 * one event are read back by later ones.
 */
package com.welsavel.igniteui.igniteconnector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.pm.PackageInfoCompat;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.Receivers.FirstLaunchTaskWorker;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.IgniteService;
import com.welsavel.ignite.archer.model.arrow.UEventArrow;
import com.welsavel.ignite.carrierspecific.CarrierSpecificConstraintChecker;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.controller.InstallRequest;
import com.welsavel.ignite.deviceinfo.DeviceInfoSupplier;
import com.welsavel.ignite.deviceinfo.MobileInfo;
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils;
import com.welsavel.ignite.event.ActionCallback;
import com.welsavel.ignite.event.ActionManager;
import com.welsavel.ignite.event.EventActionEngine;
import com.welsavel.ignite.event.EventActionManager;
import com.welsavel.ignite.event.EventCallback;
import com.welsavel.ignite.event.EventManager;
import com.welsavel.ignite.generic.LegacyIgniteTaskWorker;
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister;
import com.welsavel.ignite.generic.RegisterTaskWorker;
import com.welsavel.ignite.helper.ConnectivityDownException;
import com.welsavel.ignite.helper.HibernationHelper;
import com.welsavel.ignite.helper.LegacyGetAppsDebugEventReporterImpl;
import com.welsavel.ignite.helper.LegacyGetAppsDebugUEventReporter;
import com.welsavel.ignite.helper.UniqueWorkQueue;
import com.welsavel.ignite.installer.InstallerContentHelper;
import com.welsavel.ignite.jobs.heartbeat.DataCounterService;
import com.welsavel.ignite.jobs.heartbeat.HeartbeatUtils;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.logprocessor.LogLine;
import com.welsavel.ignite.logprocessor.LogProcessor;
import com.welsavel.ignite.logprocessor.LogProcessorImpl;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.model.DynamicResponse;
import com.welsavel.ignite.model.LegacyGetAppsSiteInfo;
import com.welsavel.ignite.network.DownloaderRetryPolicy;
import com.welsavel.ignite.network.DownloaderTaskInfo;
import com.welsavel.ignite.notification.IgniteNotification;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.packagemanagement.AppAlreadyInstalledException;
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo;
import com.welsavel.ignite.packagemanagement.InsufficientStorageException;
import com.welsavel.ignite.push.FcmTokenTaskWorker;
import com.welsavel.ignite.receiver.SimChangedTaskWorker;
import com.welsavel.ignite.registration.DtidRegistrationTaskWorker;
import com.welsavel.ignite.reporting.ReportingEvent;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;
import com.welsavel.ignite.task.MRFlowTaskWorker;
import com.welsavel.ignite.task.ReachabilityTaskConstraint;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskMigrationHelper;
import com.welsavel.ignite.task.TaskRetryLogic;
import com.welsavel.ignite.util.DeviceInfoUtils;
import com.welsavel.ignitefolder.model.TrackingInfo;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.controller.UiConfigImpl;
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate;
import com.welsavel.igniteui.controller.gate.OptInFotaNotificationUiGate;
import com.welsavel.igniteui.exception.StorageException;
import com.welsavel.igniteui.extension.AppListPersistentRequestTaskWorker;
import com.welsavel.igniteui.extension.FolderIconDownloadTaskWorker;
import com.welsavel.igniteui.extension.FolderPersistentRequestTaskWorker;
import com.welsavel.igniteui.extension.LocaleConfigPersistentRequestTaskWorker;
import com.welsavel.igniteui.fota.OptInFotaNotificationTaskWorker;
import com.welsavel.igniteui.fota.OptInFotaStorageUtils;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.knox.KnoxEnterpriseManager;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.mba.MbaNotificationUtils;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.modules.installer.IgniteInstallerContentHelperImpl;
import com.welsavel.igniteui.newdynamic.DynamicUtils;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;
import com.welsavel.igniteui.notification.IgniteNotificationFactory;
import com.welsavel.igniteui.notification.NotificationType;
import com.welsavel.igniteui.notification.NotificationTypeUtils;
import com.welsavel.igniteui.notification.WizardReminderNotificationUtils;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.odfe.OdfeNotificationUiGate;
import com.welsavel.igniteui.odfe.OdfeV2NotificationUiGate;
import com.welsavel.igniteui.odfe.taskworkers.OdfeNotificationTaskWorker;
import com.welsavel.igniteui.receiver.CarrierSpecificBroadcastReceiver;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.reporting.source.SourceUtil;
import com.welsavel.igniteui.startup.OemChannelIdConstraintBehavior;
import com.welsavel.igniteui.task.IgniteInstallerCleanUpTaskWorker;
import com.welsavel.igniteui.task.IgniteInstallerTaskWorker;
import com.welsavel.igniteui.task.PackageTransferSetupTaskWorker;
import com.welsavel.igniteui.task.VersionCheckAndNotificationTaskWorker;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.IntervalWizardUtils;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.MRUtils;
import com.welsavel.igniteui.util.OemChannelIdUtils;
import com.welsavel.igniteui.util.PackageManagerUtils;
import com.welsavel.igniteui.util.Utils;
import com.welsavel.igniteui.variant.VariantController;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most instance methods rely on fields assigned in the constructor, such as engineController,
 * eventManager, taskManager and uiConfig. An instance is therefore usable only after construction
 * finishes. The three inner callback classes read those same fields through the enclosing instance
 * whenever the engine invokes them.
 */
public class IgniteConnectorImpl extends IgniteConnectorImplBase {
    /**
     * Metadata key under which reportDelayedGetApps stores the silent GetApps delay, in
     * milliseconds, before reporting the delayed event.
     */
    public static final String KEY_GET_APPS_DELAYED = "getAppsDelayed";
    public static final String LOG_TAG = "[" + IgniteConnectorImpl.class.getSimpleName() + "] ";

    /**
     * Values written under KEY_PREREQUISITES_CHECK_RESULT. Handling event 609110 stores 1
     * (passed), and handling 609113 stores 0 (failed), so the key holds whichever of the two
     * events was handled last.
     */
    public static final int KEY_PREREQUISITES_CHECK_FAILED = 0;
    public static final int KEY_PREREQUISITES_CHECK_PASSED = 1;

    public static final String KEY_PREREQUISITES_CHECK_RESULT = "keyPrerequisitesCheckResult";
    /**
     * Storage key for the first app launch time in milliseconds. Event 600100 writes it only while
     * the stored value is still at or below A_REASONABLE_MIN_TIMESTAMP, and event 609099 passes it
     * on to the interval wizard helper.
     */
    public static final String KEY_FIRST_APP_LAUNCHED_AT = "keyFirstAppLaunchedAtXa";
    /**
     * Storage key for the time the prerequisites check first passed. Event 609110 sets it once,
     * 600920 tests it for exactly -1, and 609114 compares it against A_REASONABLE_MIN_TIMESTAMP to
     * decide between FCM registration and reporting the OEM channel id.
     */
    public static final String KEY_FIRST_TIME_PASSING_PREREQUISITES_CHECK = "keyFirstTimePassingPrerequisitesCheckXa";
    public static final String KEY_IS_LOCALE_CONFIG_RETRIEVED = "key_is_locale_config_retrieved";
    public static final String KEY_IS_APPLIST_CONFIG_RETRIEVED = "key_is_applist_config_retrieved";
    public static final String KEY_SU_DEFERRED_REMINDER_CHECKED = "keySUDeferredReminderChecked";
    public static final String KEY_APP_LIST_WELCOME_SCREEN_SEEN = "keyAppListWelcomeScreenSeen";

    /**
     * Storage key for a millisecond timestamp written whenever the device is found unprovisioned.
     * A value above zero later lets EventHandling start the extension module even when the
     * new-device-only flag is set.
     */
    public static final String KEY_EXTENSION_AVAILABLE_BEFORE_DEVICE_PROVISION = "key_extension_before_provision";

    public static final String KEY_OPT_OUT_NOTIFICATION_SHOWN = "keyOptOutNotificationShown";

    /**
     * Storage key for the time event 600920 was handled. Event 609910 returns the first-launch
     * action when this timestamp is above A_REASONABLE_MIN_TIMESTAMP.
     */
    public static final String KEY_READY_TO_GO_REQUESTED = "keyReadyToGoRequestedXa";

    /**
     * Threshold separating a real stored timestamp from an unset one. Reads in this class default
     * to -1, so a missing key counts as unset, and so does any stored value at or below this
     * number.
     */
    public static final long A_REASONABLE_MIN_TIMESTAMP = 123456L;

    /**
     * Boolean attribute that downloadApp sets to true for customNotification downloads and for
     * other STI-flow downloads.
     */
    public static final String ATTRIBUTED_WHILE_DOWNLOADING = "wasAttributedWhileDownloading";
    /**
     * Maps stored task worker class names to the current worker class names. It is handed to
     * TaskMigrationHelper in the constructor. LinkedHashMap keeps the entries in the order they
     * are put.
     */
    public static final LinkedHashMap<String, String> CLASS_MIGRATION_MAP = new LinkedHashMap<>();

    static {
        // Maps old task worker class names to their current classes.
        CLASS_MIGRATION_MAP.put(
            "com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl$VersionCheckAndNotificationTaskWorker",
            VersionCheckAndNotificationTaskWorker.class.getName()
        );
        // This key and the next both resolve to the same PrerequisitesCheckerAndRegister class
        // from the generic package, so tasks stored under either name map to one worker.
        CLASS_MIGRATION_MAP.put(
            "com.welsavel.igniteui.PrerequisitesChecker",
            PrerequisitesCheckerAndRegister.class.getName()
        );
        CLASS_MIGRATION_MAP.put(
            "com.welsavel.igniteui.PrerequisitesCheckerAndRegister",
            PrerequisitesCheckerAndRegister.class.getName()
        );
        CLASS_MIGRATION_MAP.put(
            "com.welsavel.igniteui.igniteconnector.LegacyIgniteTaskWorker",
            LegacyIgniteTaskWorker.class.getName()
        );
    }

    /**
     * Holds the lambda registered with IgniteConfig in registerConfigListener. It reconfigures the
     * UI gates on every config change and stays referenced for the life of this connector.
     */
    public IgniteConfig.OnIgniteConfigChangedListener configChangeListener;
    /**
     * The next three callbacks are created before the constructor body runs, but they are
     * registered with the managers only at the end of construction. No callback can arrive before
     * engineController and the other fields exist.
     */
    public ActionCallback actionCallback = new ActionCallbackImpl();
    public EventActionEngine eventActionEngine = new EventActionEngineImpl();
    public EventCallback eventCallback = new EventHandling();
    public Context mContext;

    public IgniteCommons igniteCommons;
    public UiConfig uiConfig;
    public DynamicResponseStorageUtils dynamicResponseStorage;
    public TaskManager taskManager;
    public IgniteEngineController engineController;
    /**
     * Kept so the engine callback's per-package progress timestamps live as long as this
     * connector.
     */
    public EngineCallbackImpl engineCallback;
    public EventManager eventManager;
    public ActionManager actionManager;
    public EventActionManager eventActionManager;

    /**
     * Creates an instance of the connector to the Ignite Engine to be used in this process
     * (class fields will be specific for this process)
     */
    public IgniteConnectorImpl(Context context) {
        // The base class receives the context first. Its post* and getContext methods are used
        // throughout this class.
        super(context);
        mContext = context;
        igniteCommons = IgniteCommons.getInstance();

        IgniteController controller = Ignite.getDefaultController();

        // UiConfig is built from the default controller's IgniteConfig. It must exist before
        // registerConfigListener runs, because a config change calls configureUiGates with it.
        uiConfig = new UiConfigImpl(mContext, controller.getIgniteConfig());

        // Installs the UI-module implementation of the installer content helper before any task
        // that might need it is created below.
        InstallerContentHelper.init(new IgniteInstallerContentHelperImpl(), context);

        // The migration map is registered before any task manager in this constructor is created
        // or started.
        TaskMigrationHelper.addClassMigrationMap(CLASS_MIGRATION_MAP);

        IntegrationController integrationController = IntegrationController.getInstance(context);

        // The CSC value is saved only while Ignite is not under a constraint behavior. A
        // constrained start skips the save and continues.
        if (!controller.shouldConstrainIgnite()) {
            integrationController.saveCSCValue();
        }

        registerConfigListener();

        // The service is started only when the hibernation helper says the user config does not
        // call for hibernation. A failure to start is logged, swallowed, and construction
        // continues.
        if (!new HibernationHelper().shouldIgniteBeHibernated(Ignite.getDefaultController().getUserConfig()) ) {
            try {
                IgniteService.startIgniteService(context);
            } catch (Exception ex) {
                Logger.e(LOG_TAG + "Error while starting Ignite Service due to incorrect " +
                        "installing of Ignite. Ignite should be installed as privileged application");
            }
        }

        // Creates and starts a separate "uITasks" task manager whose tasks wait on reachability.
        // This happens before the "igniteInstallerTasks" manager below is created.
        initUiTasks(context);
        dynamicResponseStorage = new DynamicResponseStorageUtils(context);
        // "igniteInstallerTasks" has no constraints, so its tasks do not wait for connectivity. It
        // backs the cleanup, protected installer and file upload methods.
        taskManager = TaskManager.createInstance(context, "igniteInstallerTasks", null);
        taskManager.start();
        engineController = controller.getIgniteEngineController();
        engineCallback = new EngineCallbackImpl();
        // Engine callbacks drive the post* download and install notifications through
        // EngineCallbackImpl.
        engineController.registerCallback(engineCallback);
        eventManager = controller.getEventManager();
        eventManager.registerCallback(eventCallback);
        actionManager = controller.getActionManager();
        eventActionManager = controller.getEventActionManager();
        // The action manager and the event-action manager receive the two callbacks here. This is
        // the last wiring step before the optional installer replacement and the initial event.
        actionManager.registerCallback(actionCallback);
        eventActionManager.registerCallback(eventActionEngine);

        //Replace the app installer library if a custom installer agent is present.
        if(VariantController.getInstance(mContext).isCustomInstallerAgentPresent(mContext))
            engineController.replaceAppInstallerLibrary(VariantController.getInstance(mContext).getCustomInstallerType());

        // The event is sent only after all callbacks are registered, so EventActionEngineImpl sees
        // it. Its handler returns the first-launch action when a first-boot or ready-to-go
        // timestamp is stored.
        if (ReachabilityManager.getInstance(context).isConnected()) {
            sendEvent(609910);
        }
    }

    /**
     * Builds, without posting, the package transfer setup task with a fixed id and up to 4
     * retries. It copies the legacy site id and provider into the default attributes and forces
     * the default APN. Action 800116 posts it to "igniteBackgroundedTasks".
     */
    public static TaskInfo createPackageTransferTask(LegacyGetAppsSiteInfo siteInfo) {
        TaskInfo setupTask = new TaskInfo(1238318, PackageTransferSetupTaskWorker.class);
        setupTask.setRetryLogic(new TaskRetryLogic.Builder().maxRetries(4).build());
        Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
        attributes.putString("SAVED_LEGACY_SITE_ID", siteInfo.getSiteId());
        attributes.putString("SAVED_LEGACY_PROVIDER", siteInfo.getProvider());
        attributes.putBoolean("forceDefaultApn", true);
        setupTask.setAttributes(attributes);
        return setupTask;
    }

    /**
     * Exact, case-sensitive match against ten device states. "inLife" and "outOfBox", which
     * requestApps produces, are not in the list, so they return false here.
     */
    public static boolean isWizardOrAppListType(String deviceState) {
        return "delivers".equals(deviceState) ||
                "app_list".equals(deviceState) ||
                "webwizard".equals(deviceState) ||
                "MR_webwizard".equals(deviceState) ||
                "MR_app_list".equals(deviceState) ||
                "inlife_app_list".equals(deviceState) ||
                "inlife_MR_app_list".equals(deviceState) ||
                "inlife_webwizard".equals(deviceState) ||
                "inlife_MR_webwizard".equals(deviceState) ||
                "customNotification".equals(deviceState);
    }

    public static Intent getPackageLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Retries on 5xx responses and connection failures are enabled only for wizard or app-list
     * states that also show default notifications. For example, "webwizard" with true gets the
     * policy, while "inLife" with true, or "webwizard" with false, gets null.
     */
    @VisibleForTesting
    public static DownloaderRetryPolicy getProperDownloaderRetryPolicy(String deviceState, boolean showDefaultNotifications) {
        if (isWizardOrAppListType(deviceState) && showDefaultNotifications) {
            return new DownloaderRetryPolicy.Builder()
                    .shouldRetry500s(true)
                    .shouldRetryConnectionFailures(true)
                    .build();
        }
        return null;
    }

    /**
     * Any exception from the package manager lookup, not only NameNotFoundException, makes this
     * return false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses versionCode as a long and compares it with the installed long version code. For
     * example, "12" against installed 10 returns true, and "10" against 10 returns false. A
     * package that is not installed also counts as outdated.
     */
    public static boolean isInstalledAppOutdated(Context context, String packageName, String versionCode) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return Long.valueOf(versionCode) > PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static void launchPackage(Context context, String packageName) {
        context.startActivity(getPackageLaunchIntent(context, packageName));
    }

    /**
     * The carrier-specific registration step runs only when the branding resource flag is on and
     * the constraint checker says execution may continue.
     */
    public final void runCarrierBrandingCheck() {
        boolean carrierBrandingEnabled = mContext.getResources().getBoolean(R.bool.USE_CARRIER_SPECIFIC_BRANDING);
        boolean shouldBeExecutionContinued = CarrierSpecificConstraintChecker.Companion.shouldBeExecutionContinued();
        if (carrierBrandingEnabled && shouldBeExecutionContinued) {
            performCarrierSpecificActionAtRegistrationIfNeeded();
        }
    }

    public final void checkFirmwareUpdate() {
        OptInFotaUtils.checkForFirmwareUpdate(mContext);
    }

    /**
     * Shows the CCPA notification only when the config asks for it, using the app's uid and a
     * DEFAULT notification type. The metadata map records the type name, the trigger source and
     * the calling package before the notification is displayed.
     */
    public final void showCcpaNotification(Context context, IgniteConfig controller) {
        if (controller.showCcpaComplianceNotification()) {
            int uid = context.getApplicationInfo().uid;
            NotificationType notificationType = NotificationType.DEFAULT;
            IgniteNotification ccpaNotification = IgniteNotificationFactory
                    .buildCcpaNotification(context, uid,
                            3, "sessionId", "processId", notificationType);
            Map<String, Object> ccpaMetadata = new HashMap<>();
            ccpaMetadata.put("notificationType", notificationType.toString());
            ccpaMetadata.put("triggerSource", "ignite_core_process");
            ccpaMetadata.put("callingPackageName", context.getPackageName());
            ccpaMetadata.put("sessionId", "sessionId");

            ccpaNotification.setMetaData(ccpaMetadata);
            IgniteNotificationManager.getInstance(context).display(ccpaNotification);
        }
    }

    /**
     * Copies server AppData into a UI app model for the given device state and accent color.
     * Progress is read from IgniteCommons by package name, so it reflects any download already
     * running for that package.
     */
    public final AppProductionExtension toAppProductionExtension(
        ServerResponse.AppData appData, String deviceState, String color
    ) {
        AppProductionExtension appProductionExtension = new AppProductionExtension(deviceState, appData);
        appProductionExtension.setName(appData.getApplicationName());
        appProductionExtension.setRating(appData.Rating);
        appProductionExtension.setDeveloper(appData.Developer);
        appProductionExtension.setCategory(appData.Category);
        appProductionExtension.setHasIap(appData.HasIap);
        appProductionExtension.setSize(appData.getAPKFileSize());
        appProductionExtension.setIconUrl(appData.IconUrl);
        appProductionExtension.setPackageName(appData.getAPKPackageName());
        appProductionExtension.setProgress(igniteCommons.getPackageDownloadInstallProgress(appProductionExtension.getPackageName()));
        appProductionExtension.setProcessId(appData.processId);
        appProductionExtension.setSection(appData.Section);
        appProductionExtension.setSectionId(appData.SectionId);
        appProductionExtension.setImpressionUrl(appData.ImpressionTrackingURL);
        appProductionExtension.setVersionName(appData.Version);
        appProductionExtension.setEmail(appData.Email);
        appProductionExtension.setHeroEnabled(appData.HeroEnabled);
        appProductionExtension.setHeroBannerUrl(appData.HeroBannerUrl);
        appProductionExtension.setAdListId(appData.getAdListId());

        // A section type of zero or below is replaced with 1. For example, 0 and -3 both become 1,
        // while 2 stays 2.
        if (appData.SectionType > 0) {
            appProductionExtension.setSectionType(appData.SectionType);
        } else {
            appProductionExtension.setSectionType(1);
        }

        // Screenshot URLs are copied into a new ArrayList only when the array is non-null and
        // non-empty. Otherwise the setter is not called at all.
        if (appData.ScreenshotUrls != null && appData.ScreenshotUrls.length > 0) {
            appProductionExtension.setScreenshotUrls(new ArrayList<>(Arrays.asList(appData.ScreenshotUrls)));
        }
        // With the APP_LIST_V2 resource flag, the short description becomes the description and
        // the long one goes to additional information. Without it, only the long description is
        // used.
        if (mContext.getResources().getBoolean(com.welsavel.igniteui.R.bool.APP_LIST_V2)) {
            appProductionExtension.setDescription(appData.ApplicationShortDescription);
            appProductionExtension.setAdditionalInformation(appData.ApplicationLongDescription);
        } else {
            appProductionExtension.setDescription(appData.ApplicationLongDescription);
        }
        appProductionExtension.setAccentColor(color);
        Logger.d(LOG_TAG + "convertAppDataToApp: Primary_progress from provider: " + appProductionExtension.getProgress());

        return appProductionExtension;
    }

    /**
     * Rebuilds AppData from an engine task so failure callbacks can carry it as JSON. campaignId,
     * trackingUrl and keyFileSha2 are read from the task attributes and cast to String, so a value
     * of another type there throws ClassCastException.
     */
    public final ServerResponse.AppData buildAppData(ApplicationTaskInfo taskInfo) {
        ServerResponse.AppData appData = new ServerResponse.AppData();
        appData.ApplicationId = taskInfo.getId();
        appData.InstallAction = taskInfo.getInstallAction();
        appData.processId = taskInfo.processId();
        appData.SessionId = taskInfo.sessionId();
        appData.APKPackageName = taskInfo.getPackageName();
        appData.DownloadUrl = taskInfo.getRemoteUrl();
        appData.ApplicationName = taskInfo.getApplicationName();
        appData.setCampaignId((String) taskInfo.getAttributes().getData().get("campaignId"));
        appData.TrackingUrl = (String) taskInfo.getAttributes().getData().get("trackingUrl");
        appData.Hash = (String) taskInfo.getAttributes().getData().get("keyFileSha2");
        appData.VersionCode = taskInfo.getVersionCode();
        appData.MaxRetries = taskInfo.getRetryLogic().getMaxRetries();
        appData.RepeatIntervalSeconds = taskInfo.getRetryLogic().getRepeatIntervalSeconds();
        // The retry logic's interval type is stored as its toString form.
        appData.RepeatIntervalType = taskInfo.getRetryLogic().getRepeatIntervalType().toString();
        return appData;
    }

    /**
     * A response with null Applications yields an empty list that still carries AdListId, and no
     * processed event is reported. Otherwise every app gets the same accent color from the
     * configured app list options.
     */
    public final AppList buildAppList(ServerResponse serverResponse, String deviceState) {
        AppList appList = new AppList(serverResponse.AdListId);
        if (serverResponse.Applications != null) {
            AppListHelper helper = AppListHelper.getInstance(mContext);
            AppListOptions options = helper.getConfiguredAppListOptions();
            AppListResources appListResources = new AppListResources(mContext, options);
            String color = appListResources.getResColorAccent();

            for (ServerResponse.AppData appData : serverResponse.Applications) {
                appList.add(toAppProductionExtension(appData, deviceState, color));
            }
            reportGetAppsProcessed(serverResponse, helper);
        }
        return appList;
    }

    /**
     * Builds a constraint list holding one reachability constraint backed by a UniqueWorkQueue
     * named after the constraint class, then creates and starts the "uITasks" manager. The manager
     * reference is not kept in a field.
     */
    public final void initUiTasks(Context context) {
        List uiConstraints = new ArrayList<>();
        uiConstraints.add(new ReachabilityTaskConstraint(
                new UniqueWorkQueue("uITasks" + ReachabilityTaskConstraint.class.getSimpleName()),
                ReachabilityManager.getInstance(context))
        );
        TaskManager uiTaskManager = TaskManager.createInstance(context, "uITasks", uiConstraints);
        uiTaskManager.start();
    }

    public final int getAllowedConnectionTypes(ServerResponse.AppData appData) {
        int allowedConnectionTypes;
        // For delivers or customNotification states the fixed value 755 is used. Every other state
        // asks the engine for fallback network types derived from the app's NetworkType.
        if (!"delivers".equals(appData.DeviceState) && !"customNotification".equals(appData.DeviceState)) {
            allowedConnectionTypes = engineController.getFallbackNetworkTypes(appData.NetworkType);
        } else {
            allowedConnectionTypes = 755;
        }
        return allowedConnectionTypes;
    }

    /**
     * Picks the device state sent with the GetApps request. 600161 sends "inLife" in the
     * after-wizard MR state and "" otherwise. The eight listed types always send "inLife". Any
     * other type sends "inLife" in that MR state and "outOfBox" otherwise. For example, 123
     * outside the MR state yields "outOfBox".
     */
    public final void requestApps(int listType, boolean cacheResult) {
        String deviceState = "inLife";
        switch (listType) {
            case 600161:
                if (!MRUtils.isInAfterWizardMRState(mContext)) {
                    deviceState = "";
                }
                break;
            case 700102:
            case 700104:
            case 700118:
            case 700119:
            case 800102:
            case 800118:
            case 800121:
            case 800122:
                break;
            default:
                if (!MRUtils.isInAfterWizardMRState(mContext)) {
                    deviceState = "outOfBox";
                }
                break;
        }
        Logger.d(LOG_TAG + "getApps: ContentProviderTimings Start getApps() deviceState = " + deviceState
                + ", time: " + SystemClock.currentThreadTimeMillis());
        // Runs synchronously, so the start and end timings logged around it bracket the whole
        // request, including the network call.
        loadApps(listType, deviceState, cacheResult);
        Logger.d(LOG_TAG + "getApps: ContentProviderTimings End getApps() time: " + SystemClock.currentThreadTimeMillis());
    }

    public final String serializeToJson(Object object, boolean maskPii) {
        GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
        if (maskPii) {
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        return builder.create().toJson(object);
    }

    /**
     * Unboxes each element in iteration order. For example, [700930, 700912] becomes {700930,
     * 700912}. A null element would throw NullPointerException on unboxing.
     */
    public final int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        int index = 0;
        for (Integer value : values) {
            result[index] = value;
            index++;
        }
        return result;
    }

    /**
     * When an earlier prerequisites pass left the race-condition flag set, the flag is cleared
     * first and a RegisterTaskWorker task with trigger source "versionCheck" is posted once to
     * "igniteTasks". A flag left unset does nothing.
     */
    public final void checkRaceConditionFlag(IgniteStorage storage) {
        boolean wasPreviouslyScheduled =
                storage.getBoolean("prerequisitesCheckHandleRaceCondition");

        if (wasPreviouslyScheduled) {
            Logger.d(LOG_TAG + "actionsForEvent(): Prerequisite check passed, race condition detected...");
            storage.set("prerequisitesCheckHandleRaceCondition", Boolean.FALSE);

            TaskInfo versionCheckTask = new TaskInfo(900003,
                    RegisterTaskWorker.class);
            TaskManager taskManager = TaskManager.getInstance("igniteTasks");

            Attributes versionCheckAttributes = versionCheckTask.getAttributes();
            versionCheckAttributes.setTriggerSource("versionCheck");
            versionCheckTask.setAttributes(versionCheckAttributes);

            taskManager.post(versionCheckTask);
        }
    }

    /**
     * Posts a SIM-changed init task with zero delay to "igniteBroadcastTasks". Any
     * NullPointerException while creating or posting it is swallowed, so getSilentInstallEvents
     * continues and returns null.
     */
    public final void scheduleSimChangedTask() {
        TaskManager taskManager = TaskManager.getInstance("igniteBroadcastTasks");
        try {
            TaskInfo simChangedTask = new TaskInfo(taskManager.getUniqueId(), SimChangedTaskWorker.class);
            simChangedTask.putBoolean(SimChangedTaskWorker.Companion.getInitTaskKey(), true);
            simChangedTask.setDelay(0L);
            taskManager.post(simChangedTask);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    public final boolean isDeviceProvisioned() {
        return DeviceInfoUtils.isDeviceProvisioned(mContext);
    }

    /**
     * Cancels the notification with the given id
     */
    @Override
    public void cancelNotification(int notificationId) {
        engineController.cancel(notificationId);
    }

    /**
     * Runs on construction-time config changes through configChangeListener and reconfigures every
     * UI gate with the current uiConfig.
     */
    public final void configureUiGates() {
        UIController uiController = UIController.getInstance();
        uiController.configureGates(uiConfig);
    }

    /**
     * @param taskId id of the clean up task
     *
     * Cancels the scheduled clean up task
     */
    @Override
    public void dismissFileUploadCleanup(int taskId) {
        Logger.d(LOG_TAG + "dismissFileUploadCleanup: IgniteInstaller is dismissing clean up task due to installation completion.");
        taskManager.dismiss(taskId);
    }

    @Override
    public void dismissProtectedInstallerTask(int taskId) {
        Logger.d(LOG_TAG + "dismissProtectedInstallerTask: IgniteInstaller is dismissing task protection.");
        taskManager.dismiss(taskId);
    }

    /**
     * Turns a UI App into an InstallRequest for the engine. Attributes get a source from the list
     * type and flow-specific fields; app-list states also record the config version and trigger
     * source. Storage, cast and already-installed failures are not rethrown. They are reported
     * through postDownloadEnded with id -1 and NotificationType.NONE.
     */
    @Override
    public void downloadApp(final App app, final int listType,
                            final boolean showDefaultNotifications,
                            final boolean suppressHeadsUpNotification,
                            final boolean isStiFlow,
                            final boolean isLowPriority) {

        Logger.d(LOG_TAG + "downloadApp: Downloading app: " + ((AppProductionExtension) app).getReference().getAPKPackageName());

        Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
        attributes.setSource(SourceUtil.getSourceFromListType(listType));

        ServerResponse.AppData appData = null;
        try {
            appData = ((AppProductionExtension) app).getReference();

            // Delivers and customNotification states force the default APN. These are the same
            // states that get the fixed connection types in getAllowedConnectionTypes.
            final boolean forceDefaultApn = shouldForceDefaultApn(app.getDeviceState());
            final int allowedConnectionTypes = getAllowedConnectionTypes(appData);
            final boolean isTrueSti = app.isTrueSti();
            final boolean stiAppShouldUpdate = app.getStiAppShouldUpdate();

            DownloaderRetryPolicy retryPolicy = getProperDownloaderRetryPolicy(app.getDeviceState(), showDefaultNotifications);
            // The list type is stored on the app list helper before its trigger source is read, so
            // the source matches the list the download came from.
            if ("app_list".equals(app.getDeviceState()) ||
                    "inLife".equals(app.getDeviceState()) ||
                    "outOfBox".equals(app.getDeviceState())) {
                AppListHelper helper = AppListHelper.getInstance(mContext);
                helper.setListType(listType);
                attributes.put("keyAppListConfigVersion", helper.getConfigVersion());
                String triggerSource = helper.getAppListTriggerSource();
                Logger.d(LOG_TAG + "getAppListTriggerSource: DeviceState = " + app.getDeviceState() + " TriggerSource = " + triggerSource);
                attributes.setTriggerSource(triggerSource);
            } else if ("customNotification".equals(app.getDeviceState())) {
                attributes.setNotificationId(app.getNotificationId());
                attributes.setNotificationType(app.getNotificationType());
                attributes.putBoolean(ATTRIBUTED_WHILE_DOWNLOADING, true);
            } else if (isStiFlow) {
                attributes.putBoolean(ATTRIBUTED_WHILE_DOWNLOADING, true);
            }
            attributes.putBoolean("isStiFlow", isStiFlow);
            if (app.isValidAppOrder()){
                attributes.put("keyAppOrder",app.getAppOrder());
            }
            // A low-priority download overrides any notification type set above with LOW_PRIORITY.
            if (isLowPriority) {
                attributes.setNotificationType(NotificationType.LOW_PRIORITY.name());
            }

            if (app.getWindow() != null) {
                attributes.setAppListWindow(app.getWindow());
            }

            InstallRequest request = new InstallRequest.Builder()
                    .setAppInfo(appData)
                    .setForceSelect(true)
                    .setInstallDelay(((AppProductionExtension) app).getInstallDelay())
                    .setDeviceState(app.getDeviceState())
                    .setForceDefaultApn(forceDefaultApn)
                    .setAllowedConnectionTypes(allowedConnectionTypes)
                    .setShowDefaultNotifications(showDefaultNotifications)
                    .setTrueSti(isTrueSti)
                    .setStiAppShouldUpdate(stiAppShouldUpdate)
                    .setDownloaderRetryPolicy(retryPolicy)
                    .setSuppressHeadsUpNotification(suppressHeadsUpNotification)
                    .setAttributes(attributes)
                    .build();
            engineController.install(request);
        } catch (InsufficientStorageException e) {
            // Report download ended as failed
            postDownloadEnded(-1, app.getPackageName(), app.getAppName(),
                    new StorageException(), NotificationType.NONE, app.getProcessId(),
                    app.getDeviceState(), appData != null ? appData.SessionId : null,
                    appData != null ? new Gson().toJson(appData, ServerResponse.AppData.class) : null, null,
                    attributes.getSource());
        } catch (ClassCastException | AppAlreadyInstalledException e) {
            // Report download ended as failed
            postDownloadEnded(-1, app.getPackageName(), app.getAppName(),
                    e, NotificationType.NONE, app.getProcessId(),
                    app.getDeviceState(), appData != null ? appData.SessionId : null,
                    appData != null ? new Gson().toJson(appData, ServerResponse.AppData.class) : null, null,
                    attributes.getSource());
        }
    }

    /**
     * Posts an icon download to "igniteTasks" with up to 10 task retries, and returns the task id.
     * The downloader retries 5xx responses and connection failures, but not 4xx or other failures.
     */
    @Override
    public int downloadBitmap(String srcUrl, String destFilePath) {
        TaskManager taskManager = TaskManager.getInstance("igniteTasks");
        TaskRetryLogic retryLogic = new TaskRetryLogic.Builder().maxRetries(10).build();
        DownloaderTaskInfo downloaderTaskInfo = new DownloaderTaskInfo(taskManager.getUniqueId(),
                FolderIconDownloadTaskWorker.class, retryLogic);
        downloaderTaskInfo.setLocalFilePath(destFilePath);
        downloaderTaskInfo.setRemoteUrl(srcUrl);

        // Retry 500's and connection failures
        DownloaderRetryPolicy retryPolicy = new DownloaderRetryPolicy.Builder().shouldRetry400s(false)
                .shouldRetry500s(true)
                .shouldRetryConnectionFailures(true)
                .shouldRetryOtherFailures(false)
                .build();
        downloaderTaskInfo.setRetryPolicy(retryPolicy);

        taskManager.post(downloaderTaskInfo);
        return downloaderTaskInfo.getId();
    }

    /**
     * Logs SIM data only when the DEBUG resource flag is true. It returns early, after a log line,
     * when there is no device info or no SIM list. Each SIM is serialized with serializeToJson, so
     * PII masking follows the config, and is followed by ",\n".
     */
    public final void logAllSimData() {
        boolean isDebuggable = getContext().getResources().getBoolean(R.bool.DEBUG);
        String debugSuffix = isDebuggable ? " so will show logAllSimData"
                : " so won't show any info about logAllSimData";
        Logger.d(LOG_TAG + " into logAllSimData, debug is " + isDebuggable + debugSuffix);

        if (!getContext().getResources().getBoolean(R.bool.DEBUG)) {
            return;
        }
        DeviceInfoSupplier deviceInfo = Ignite.getDefaultController().getDeviceInfo();
        if (deviceInfo == null) {
            Logger.d(LOG_TAG + " logAllSimData: no deviceInfo is stored");
            return;
        }

        if (deviceInfo.getSimData() == null) {
            Logger.d(LOG_TAG + " logAllSimData: no simData is stored");
            return;
        }

        int sizeOfSimCards = deviceInfo.getSimData().size();

        StringBuilder resultAllSimCardsMai = new StringBuilder();

        for (MobileInfo infoAboutSim : deviceInfo.getSimData()) {
            resultAllSimCardsMai.append(serializeToJson(infoAboutSim, Ignite.getDefaultController().getIgniteConfig().shouldMaskPii()));
            resultAllSimCardsMai.append(",\n");
        }
        Logger.d(
                LOG_TAG + " logAllSimData: sim cards count: " + sizeOfSimCards +
                        "\nSIM Info's: " + resultAllSimCardsMai +
                        " \nactiveMccMnc: " + deviceInfo.getIgniteMccMnc().getMccMnc()

        );

    }

    /**
     * Does nothing once the carrier-specific check is marked finished in storage. Otherwise, with
     * branding on, it marks Ignite registered and asks the two task managers to re-evaluate
     * constraints. It then registers the carrier receiver and starts a new constraint checker.
     */
    public final void performCarrierSpecificActionAtRegistrationIfNeeded() {
        if (IgniteCommons.getInstance().getStorage()
                .getBoolean(CarrierSpecificConstraintChecker.Companion.getKEY_CARRIER_SPECIFIC_CHECK_FINISHED())) {
            Logger.d(LOG_TAG + "performCarrierSpecificActionAtRegistrationIfNeeded(): check was already finished, return");
            return;
        }
        if (getContext().getResources().getBoolean(R.bool.USE_CARRIER_SPECIFIC_BRANDING)) {
            Logger.d(LOG_TAG + " EVENT_IGNITE_REGISTERED Set IS_IGNITE_REGISTERED to true");
            igniteCommons.getStorage().set("isIgniteRegistered", Boolean.TRUE);
            TaskManager.getInstance("igniteTasks").onTaskConstraintsMightBeChanged();
            TaskManager.getInstance("igniteBackgroundedTasks").onTaskConstraintsMightBeChanged();
            registerCarrierSpecificReceiver();
            new CarrierSpecificConstraintChecker(mContext).start();
        }
    }

    /**
     * Returns the events to fire on first boot. An unprovisioned device records the extension
     * timestamp. The first-boot timestamp is stored unless the device is provisioned,
     * new-device-only is set and there is no BYOD override. 700910 is added only when connected. A
     * provisioned, new-device-only device without override gets an empty list.
     */
    public final List<Integer> computeFirstBootEvents(IgniteStorage storage) {
        List<Integer> eventList = new ArrayList<>();
        boolean provisionVal = isDeviceProvisioned();
        Logger.d(LOG_TAG + "provision val is: " + provisionVal);
        Logger.d(LOG_TAG + "actionForEvents: Provisioning state = " + provisionVal);

        if (!provisionVal) {
            storage.set(
                    KEY_EXTENSION_AVAILABLE_BEFORE_DEVICE_PROVISION,
                    System.currentTimeMillis()
            );
        }

        boolean isNewDeviceOnlyConfig = Ignite.getDefaultController()
                .getIgniteConfig().isNewDeviceOnly();
        Logger.d(LOG_TAG + "actionForEvent: New device only flag is: " + isNewDeviceOnlyConfig);

        boolean isBYODOverridePolicyPresent = IntegrationController.getInstance(mContext)
                .isValidByodOverride();
        Logger.d(LOG_TAG + "actionForEvent: BYOD Override Status = " + isBYODOverridePolicyPresent);

        if (!provisionVal || !isNewDeviceOnlyConfig || isBYODOverridePolicyPresent) {
            storage.set("keyIgniteUiAvailableInFirstDeviceBootXa", System.currentTimeMillis());
            if (ReachabilityManager.getInstance(mContext).isConnected()) {
                eventList.add(
                        700910
                );
            }
        }

        return eventList;
    }

    @Override
    public Bitmap getAppIconByPackageName(String packageName) {
        return engineController.getAppIconByPackageName(packageName);
    }

    @Override
    public void getApps(int listType) {
        requestApps(listType, false);
    }

    @Override
    public void getAppsCached(int listType) {
        requestApps(listType, true);
    }

    @Override
    public File getStorageDirectory() {
        return engineController.getStorageDirectory(mContext);
    }

    /**
     * @return instance of UiConfig
     */
    @Override
    public UiConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * An empty action resource skips registration. On API 33 and later, the overload with
     * RECEIVER_EXPORTED is used so the receiver accepts broadcasts from other apps. Each call
     * registers a new receiver instance.
     */
    public final void registerCarrierSpecificReceiver() {
        String action = getContext().getResources().getString(R.string.carrier_specific_broadcast_receiver_action);
        if (!TextUtils.isEmpty(action)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            CarrierSpecificBroadcastReceiver receiver = new CarrierSpecificBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }
    }

    public final void registerConfigListener() {
        configChangeListener = () -> configureUiGates();
        Ignite.getDefaultController().getIgniteConfig().registerCallback(configChangeListener);
    }

    /**
     * @return whether the device is currently connected to a network.
     */
    @Override
    public boolean isConnectedToNetwork() {
        return ReachabilityManager.getInstance(mContext).isConnected();
    }

    /**
     * @param packageName the name of the package of interest
     * @return whether the package is in constrained status
     */
    @Override
    public boolean isPackageConstrained(String packageName) {
        return engineController.isPackageConstrained(packageName);
    }

    /**
     * @hide
     * @param packageName the name of the package of interest
     * @return whether the package in in queue for processing, either for download or install
     */
    @Override
    public boolean isPackageEnqueued(String packageName) {
        return engineController.isPackageEnqueued(packageName);
    }

    /**
     * @hide
     * @param packageName the name of the package of interest
     * @return whether the package is enqueued or is being currently downloaded or being
     * installed or constrained
     */
    @Override
    public boolean isPackageEnqueuedOrInProgressOrConstrained(String packageName) {
        return engineController.isPackageEnqueuedOrInProgressOrConstrained(packageName);
    }

    /**
     * @param packageName the name of the package of interest
     * @return whether the package is being currently downloaded or is being currently installed
     */
    @Override
    public boolean isPackageProgress(String packageName) {
        return engineController.isPackageInProgress(packageName);
    }

    /**
     * Reports the processed GetApps event only when legacy debug is enabled in config and a helper
     * is given. The app count is the Applications length, or 0 when the response or its list is
     * null.
     */
    public final void reportGetAppsProcessed(ServerResponse serverResponse, AppListHelper helper) {
        IgniteConfig igniteConfig = Ignite.getDefaultController().getIgniteConfig();
        LegacyGetAppsDebugEventReporterImpl reporter = new LegacyGetAppsDebugEventReporterImpl();
        Logger.d(LOG_TAG + "reportGetAppsProcessedUEventIfEnabled() called");
        if (igniteConfig.legacyGetAppsDebugEnabled()) {
            if (helper != null) {
                int appCount;
                if (serverResponse != null && serverResponse.Applications != null) {
                    appCount = serverResponse.Applications.length;
                } else {
                    appCount = 0;
                }
                Ignite.getDefaultController().getReportingFacade()
                        .report(new ReportingEvent.LegacyGetAppsProcessedEvent("app_list",
                                helper.createAttributesForReporting(),
                                reporter.createMetadataForReporting(getContext(), serverResponse, appCount)));
            }
        } else {
            Logger.d(LOG_TAG + "igniteConfig.legacyGetAppsDebugEnabled() is false in reportGetAppsProcessedUEventIfEnabled");
        }
    }

    /**
     * Sends the request-sent debug event when legacy GetApps debugging is enabled. Otherwise it
     * only logs that the flag is off.
     */
    public final void reportGetAppsSentDebugUEventIfEnabled(Attributes attributes) {
        LegacyGetAppsDebugUEventReporter reporter = new LegacyGetAppsDebugEventReporterImpl();
        if (Ignite.getDefaultController().getIgniteConfig().legacyGetAppsDebugEnabled()) {
            reporter.reportGetAppsRequestSent(attributes);
        } else {
            Logger.d(LOG_TAG + "igniteConfig.legacyGetAppsDebugEnabled() is false in reportGetAppsSentDebugUEventIfEnabled");
        }
    }

    /**
     * Returns without reporting when there is no application instance. Global event 395 is
     * reported, with the activation GUID from LegacyUUIDHelper, only when the Ignite SDK package
     * is found.
     */
    public final void reportSdkStatus() {
        AndroidApplicationInstance instance = AndroidApplicationInstance.Companion.getInstance();
        if (instance == null) {
            return;
        }
        boolean isSdkInstalled = new PackageManagerUtils(instance).isIgniteSdkInstalled();
        Logger.d(LOG_TAG + "reportSDKStatus() sdkInstalled: " + isSdkInstalled);
        if (isSdkInstalled) {
            engineController.reportGlobalEvent(
                    395,
                    new LegacyUUIDHelper().extractLDActivationGuidFromUuid(),
                    null
            );
        }
    }

    /**
     * Fetches the list synchronously through the normal app data handler, passing the device state
     * as an attribute. On success the list is optionally cached by list type and posted. Any
     * exception, including from the network call, is posted with a null list.
     */
    public void loadApps(int listType, String deviceState, boolean cacheResult) {
        AppDataHandler appDataHandler = AppDataManager.getNormalAppDataHandler(mContext);
        try {
            Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
            attributes.putString("DeviceState", deviceState);
            reportGetAppsSentDebugUEventIfEnabled(attributes);
            AppList appList = buildAppList(appDataHandler.getApplicationsApiInterface().getApps(attributes), deviceState);
            if (cacheResult) {
                AndroidApplicationInstance.getMainRepo().getAppListCache().put(listType, appList);
            }
            postGetAppsCompleted(appList, null);
        } catch (Exception e) {
            postGetAppsCompleted(null, e);
        }
    }

    public final void sendOdfeScheduleEvent(UiConfig config) {
        new OdfeHelper(getContext()).sendOdfeScheduleEventTriggeredFromConfig(config, eventManager);
    }

    /**
     * Only delivers and customNotification force the default APN. Every other state, including
     * null, returns false.
     */
    public final boolean shouldForceDefaultApn(String deviceState) {
        return "delivers".equals(deviceState) || "customNotification".equals(deviceState);
    }

    /**
     * Returns true when the first Archer log line exists and does not hold event code 7001. The
     * regex captures everything from the first '{', so a line like prefix {"eventCode":7001}
     * yields that JSON and returns false. A missing log or no Archer line returns false.
     */
    public final boolean shouldScheduleDeferredReminderFromLogs() {
        LogProcessor processor = new LogProcessorImpl();
        File log = Logger.getLogs();
        boolean result = false;

        try {
            if (log != null) {
                final String regex = "^[^{]*(.*)$";
                final Pattern pattern = Pattern.compile(regex);

                Gson gson = new Gson();

                Iterator<LogLine> logs = processor.processLogs(log, "Archer").iterator();

                // Only the first Archer log line is inspected.
                if (logs.hasNext()) {
                    LogLine logLine = logs.next();
                    // Set before parsing, so a malformed first line, or one without an eventCode,
                    // still schedules the reminder.
                    result = true;
                    try {
                        Matcher matcher = pattern.matcher(logLine.getContents());
                        if (matcher.matches() && !TextUtils.isEmpty(matcher.group(1))) {
                            JsonObject jsonObject = gson.fromJson(matcher.group(1), JsonObject.class);
                            Logger.d(LOG_TAG + "jsonObject = " + jsonObject);

                            int eventCode = jsonObject.get("eventCode").getAsInt();
                            Logger.d(LOG_TAG + "shouldScheduleAppListDeferredReminderNotification: Archer log found with code: " + eventCode);

                            if (eventCode == 7001) {
                                Logger.d(LOG_TAG + "shouldScheduleAppListDeferredReminderNotification: welcome screen shown event found");
                                result = false;
                            }
                        }
                    } catch (Exception ex) {
                        Logger.d(LOG_TAG + "shouldScheduleAppListDeferredReminderNotification: error parsing archer log line", ex);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG + "shouldScheduleAppListDeferredReminderNotification: error parsing log", e);
            result = false;
        } finally {
            // Logger.cleanup runs in finally whatever the outcome, and its own failure is only
            // logged.
            try {
                Logger.cleanup();
            } catch (Exception e) {
                Logger.d(LOG_TAG + "shouldScheduleAppListDeferredReminderNotification: error cleaning up concatenated log", e);
            }
        }
        return result;
    }

    /**
     * Returns {700911} when silent Ignite is enabled and the device is not a Knox enterprise one.
     * The Knox check runs only when the SAMSUNG_KNOX_INTEGRATED resource is true. In every other
     * case it posts the SIM-changed task and returns null, so the caller adds no action.
     */
    public final int[] getSilentInstallEvents() {
        Logger.d(LOG_TAG + "actionsForEvent() EVENT_IGNITE_REGISTERED received. Check if silent install should be suppressed for Samsung Enterprise.");
        Logger.d(LOG_TAG + "actionsForEvent() SAMSUNG_KNOX_INTEGRATED = " + mContext.getResources().getBoolean(R.bool.SAMSUNG_KNOX_INTEGRATED));
        boolean silentFlowSuppressed = false;

        if (mContext.getResources().getBoolean(R.bool.SAMSUNG_KNOX_INTEGRATED)) {
            KnoxEnterpriseManager knoxEnterpriseManager = KnoxEnterpriseManager.Companion.getInstance(mContext);
            if (knoxEnterpriseManager != null && knoxEnterpriseManager.getImpl() != null &&
                    knoxEnterpriseManager.getImpl().isUserEnterpriseOne()) {
                Logger.d(LOG_TAG + "actionsForEvent(): The device is verified as Samsung Enterprise. Silent Install is suppressed.");
                silentFlowSuppressed = true;
            } else {
                Logger.d(LOG_TAG + "actionsForEvent(): The device is NOT verified as Samsung Enterprise. Silent Install will proceed as normal if enabled.");
            }
        }

        if (Ignite.getDefaultController().getIgniteConfig().isSilentIgniteEnabled() && !silentFlowSuppressed) {
            return new int[]{700911};
        } else {
            scheduleSimChangedTask();
        }

        return null;
    }

    @Override
    public AppProductionExtension parseJsonizedAppData(String jsonizedAppData) {
        return new Gson().fromJson(jsonizedAppData, AppProductionExtension.class);
    }

    /**
     * Runs the prerequisites checker synchronously with trigger source "versionCheck". Actions
     * 700910 and 700913 reach it.
     */
    public final void runVersionCheck() {
        new PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), Ignite.getDefaultController())
                .check("versionCheck");
    }

    /**
     * The locale config is always pushed to the main repo. The app list config is pushed only when
     * the app list is remotely configurable.
     */
    public final void updateMainRepoConfigs() {
        LocaleConfigPersistentRequestTaskWorker.updateMainRepoLocale();
        if (Ignite.getDefaultController().getIgniteConfig().isAppListRemoteConfigurable()) {
            AppListPersistentRequestTaskWorker.updateMainRepoAppListConfig();
        }
    }

    /**
     * @param absoluteNormalizedPath path of the file to clean up
     *
     * Schedules the clean up of the given file
     */
    @Override
    public int scheduleFileUploadCleanup(String absoluteNormalizedPath) {
        // The id is reserved before the task is built so it can be returned for a later
        // dismissFileUploadCleanup.
        int taskId = taskManager.getUniqueId();
        // The resource is in seconds, and multiplying by 1000L makes the result a long. For
        // example, 600 gives 600000 ms, which is logged as 10 minutes.
        long delayInMillis = mContext.getResources().getInteger(R.integer.INSTALLER_CLEAN_UP_DELAY) * 1000L;
        Logger.d(LOG_TAG + "scheduleFileUploadCleanup: IgniteInstaller is scheduling clean up of " +
                absoluteNormalizedPath + " in " + TimeUnit.MILLISECONDS.toMinutes(delayInMillis) + " minutes.");

        TaskInfo cleanupTask = new TaskInfo(taskId, IgniteInstallerCleanUpTaskWorker.class);
        cleanupTask.putString("keyFilePath", absoluteNormalizedPath);
        cleanupTask.setDelay(delayInMillis);
        taskManager.post(cleanupTask);

        return taskId;
    }

    /**
     * @param scheme
     * Schedules the first launch task for the specified scheme
     *
     */
    @Override
    public void scheduleFirstLaunchTask(String scheme) {
        // Uses the "connectivityFreeTasks" manager, and the scheme is passed to the worker as a
        // string attribute.
        TaskManager taskManager = TaskManager.getInstance("connectivityFreeTasks");
        TaskInfo taskInfo = new TaskInfo(
                taskManager.getUniqueId(),
                FirstLaunchTaskWorker.class);
        taskInfo.putString("scheme", scheme);
        taskManager.post(taskInfo);
    }

    /**
     * @param packageName Android package name
     * @param source String representing the source of the package
     * @param referrer String representing the referrer of the package
     *
     * Posts a protected IgniteInstaller task for the given package
     */
    @Override
    public int scheduleProtectedInstallerTask(String packageName, String source, String referrer,
                                              String stiReferrerId, String absoluteNormalizedPath)
    {
        // generate unique id for task
        int taskId = taskManager.getUniqueId();
        Logger.d(LOG_TAG + "scheduleProtectedInstallerTask: IgniteInstaller is posting a protected task...");

        // build task with IgniteInstallerTaskWorker
        TaskInfo task = new TaskInfo(taskId, IgniteInstallerTaskWorker.class,
                new TaskRetryLogic.Builder()
                        .maxRetries(2)
                        .build()
        );
        task.putString("keyPackageName", packageName);
        task.putInt("keyAndroidOsPid", android.os.Process.myPid());
        task.putString("keyCallingPackageName", source);
        task.putString("keyCallingId", referrer);
        task.putString("keyId", stiReferrerId);
        task.putString("keyUri", absoluteNormalizedPath);
        taskManager.post(task);

        // return task id
        return taskId;
    }

    /**
     * Posts the given generic event to the event manager of this Ignite Connector instance.
     */
    @Override
    public void sendEvent(final int eventCode) {
        eventManager.sendEvent(eventCode);
    }

    @Override
    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        Ignite.getDefaultController().getUserConfig().setTermsAndConditionAccepted(termsAndConditionsAccepted);
    }

    @Override
    public void showPersistentNotification(int notificationId, ThrottableNotificationType type, int iconResId,
            String channelId, @NonNull String title, @NonNull String text, @NonNull String actionText,
            @NonNull Intent contentIntent, int contentRequestCode, boolean ongoing, int priority,
            Intent actionIntent, int actionRequestCode, boolean autoCancel, String tag, int color) {
        Ignite.getDefaultController().getPersistentNotificationManager()
                .showPersistentNotification(notificationId, type, iconResId, channelId, title, text, actionText,
                        contentIntent, contentRequestCode, ongoing, priority, actionIntent, actionRequestCode,
                        autoCancel, tag, color);
    }

    @Override
    public void startGetAppListConfigRequest(Source eventSource) {
        // Skipped, with only a log line, while Ignite is constrained. Otherwise a task with the
        // fixed id 950000 and default retry logic is posted to "igniteBackgroundedTasks" with the
        // given source. Action 700930 passes a null source.
        if (!Ignite.getDefaultController().shouldConstrainIgnite()) {
            Logger.d(LOG_TAG + "startGetAppListConfigRequest: retrieving AppListConfig");
            TaskInfo commandTask = new TaskInfo(
                950000,
                AppListPersistentRequestTaskWorker.class,
                new TaskRetryLogic.Builder().build()
            );
            commandTask.getAttributes().setSource(eventSource);
            TaskManager.getInstance("igniteBackgroundedTasks").post(commandTask);
        } else {
            Logger.d(LOG_TAG + "startGetAppListConfigRequest: AppListConfig retrieval blocked by Ignite Constraint Behavior.");
        }
    }

    @Override
    public void startGetLocaleConfigRequest(Source eventSource) {
        // Same gating as the app list request, but posts LocaleConfigPersistentRequestTaskWorker
        // with the fixed id 960000.
        if (!Ignite.getDefaultController().shouldConstrainIgnite()) {
            Logger.d(LOG_TAG + "startGetLocaleConfigRequest: retrieving LocaleConfig");
            TaskInfo commandTask = new TaskInfo(
                960000,
                LocaleConfigPersistentRequestTaskWorker.class,
                new TaskRetryLogic.Builder().build()
            );
            commandTask.getAttributes().setSource(eventSource);
            TaskManager.getInstance("igniteBackgroundedTasks").post(commandTask);
        } else {
            Logger.d(LOG_TAG + "startGetLocaleConfigRequest: LocaleConfig retrieval blocked by Ignite Constraint Behavior.");
        }
    }

    @Override
    public void startPersistenceRequest(String requestType, Object body, String metadata) {
        String bodyString;
        // A null or String body is stored as is. Any other object is serialized by Gson, so a map
        // holding a=1 becomes the text {"a":1}.
        if (body == null || body instanceof String) {
            bodyString = (String) body;
        } else {
            bodyString = new Gson().toJson(body);
        }

        // Fixed id 920000 with up to 11 retries. The legacy-fields flag is always set, and
        // metadata is added only when non-null.
        TaskInfo commandTask = new TaskInfo(
                920000,
                FolderPersistentRequestTaskWorker.class,
                new TaskRetryLogic.Builder().maxRetries(11).build()
        );
        commandTask.putString("keyRequestType", requestType);
        commandTask.putString("keyBody", bodyString);

        if (metadata != null) {
            Logger.d("metadata:" + metadata);
            commandTask.putString("keyMetadata", metadata);
        }

        commandTask.putBoolean("keyIncludeLegacyFields", true);
        TaskManager.getInstance("igniteTasks").post(commandTask);
    }

    @Override
    public boolean termsAndConditionsAccepted() {
        return Ignite.getDefaultController().getUserConfig().getTermsAndConditionAccepted();
    }

    @Override
    public void installApp(String packageName) {
    }

    /**
     * Carries out the action codes, switching on the exact code. Unknown codes fall through to
     * default and do nothing.
     */
    public class ActionCallbackImpl implements ActionCallback {
        /**
         * Silent GetApps start delay in milliseconds, read from config on every call.
         */
        @VisibleForTesting
        public long getDelayTime() {
            return Ignite.getDefaultController().getIgniteConfig().getAppsSilentStartDelayMilliseconds();
        }

        @Override
        public void onActionTrigger(int actionEvent) {
            Logger.d(LOG_TAG + "onActionTrigger: Action Code: " + actionEvent);
            final IgniteConfig igniteConfig = Ignite.getDefaultController().getIgniteConfig();
            final UIController uiController = UIController.getInstance();
            final TaskManager taskManager;

            switch (actionEvent) {
                // These three action codes each dismiss the task whose id is one lower in
                // "igniteTasks". For example, 700103 dismisses task 700102 and 700105 dismisses
                // 700104.
                case 700101:
                case 700103:
                case 700105:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_DISMISS_NOTIFICATION");
                    taskManager = TaskManager.getInstance("igniteTasks");
                    taskManager.dismiss(actionEvent - 1);
                    break;
                case 700102:
                    int listType = AppListHelper.getInstance(mContext).getListType();
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_SCHEDULE_WIZARD_REMINDER_NOTIFICATION, ListType: " + listType);

                    // The wizard reminder is scheduled only when notifications are opted in and
                    // the list type stored on the helper is not 700119.
                    if (FirstBootOptOutNotificationUIGate.Companion.areNotificationsOptedIn() &&
                            listType != 700119) {
                        uiController.getWizardReminderNotificationUIGate()
                                .scheduleWizardReminderNotification(mContext, uiConfig);
                    }
                    break;
                case 700112:
                    uiController.getFirstBootOptOutUIGate().scheduleFirstBootOptOutNotification(mContext);
                    break;
                // Dismisses task 700112, the code one lower, from the connectivity-free task
                // manager.
                case 700113:
                    taskManager = TaskManager.getInstance("connectivityFreeTasks");
                    taskManager.dismiss(actionEvent - 1);
                    break;
                case 700117:
                    if (FirstBootOptOutNotificationUIGate.Companion.areNotificationsOptedIn()) {
                        // The reminder delay comes from one of two config values, in seconds,
                        // depending on whether silent Ignite is enabled. It is scheduled only
                        // while notifications are opted in.
                        long notificationDelaySeconds = igniteConfig.isSilentIgniteEnabled()
                                ? igniteConfig.appListSelfUpdateDeferredSilentEnabledReminderDelay()
                                : igniteConfig.appListSelfUpdateDeferredReminderDelay();

                        Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_SCHEDULE_SU_DEFERRED_REMINDER_NOTIFICATION. " +
                                "Notification will be scheduled for " + notificationDelaySeconds + " seconds from now.");
                        uiController.getWizardReminderNotificationUIGate()
                                .scheduleWizardReminderNotification(mContext, Long.valueOf(notificationDelaySeconds));
                    }
                    break;
                case 700118:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_SCHEDULE_NOTIFICATION_WIZARD_NOTIFICATION");
                    uiController.getNotificationWizardNotificationUIGate()
                            .scheduleNotificationToLaunchWizard(mContext, uiConfig);
                    break;
                case 700910:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_FIRST_LAUNCH_CHECK");
                    boolean igniteConstrained = Ignite.getDefaultController().shouldConstrainIgnite();

                    // The carrier branding check runs before the constraint test, so it happens
                    // even when the rest of this action is skipped.
                    runCarrierBrandingCheck();

                    // While constrained, the action only waits for the OEM channel id and exits
                    // the switch.
                    if (igniteConstrained) {
                        Logger.w(LOG_TAG +
                                "onActionTrigger: APP_ACTION_FIRST_LAUNCH_CHECK will do nothing because a constraint behavior prevents it!");
                        OemChannelIdConstraintBehavior.Companion.waitForChannelId(mContext);
                        break;
                    }

                    boolean dtidEnabled = mContext.getResources().getBoolean(R.bool.DTID_REGISTRATION_ENABLED);
                    boolean registeredDtidEmpty = TextUtils.isEmpty(
                            Ignite.getDefaultController().getPreferences().getString("keyRegisteredDtid"));
                    // DTID registration is posted only when enabled and no DTID is stored. It
                    // retries up to 4 times at a linear 60-second interval, with a fresh random
                    // session id. Otherwise the version check runs right away. Action 700913 runs
                    // it after registration.
                    if (dtidEnabled && registeredDtidEmpty) {
                        TaskManager taskManager2 = TaskManager.getInstance("igniteTasks");
                        TaskInfo dtidTask = new TaskInfo(
                                940000,
                                DtidRegistrationTaskWorker.class,
                                new TaskRetryLogic.Builder()
                                        .maxRetries(4)
                                        .repeatIntervalSeconds(60)
                                        .repeatIntervalType("LINEAR")
                                        .build()
                        );
                        dtidTask.getAttributes().setProcessId(new LegacyUUIDHelper().extractLDActivationGuidFromUuid());
                        dtidTask.putString("sessionId", UUID.randomUUID().toString());
                        taskManager2.post(dtidTask);
                    } else {
                        runVersionCheck();
                    }
                    break;
                case 700930:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_GET_CONFIGS");
                    startGetLocaleConfigRequest(null);
                    startGetAppListConfigRequest(null);
                    break;
                case 700911:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_START_LEGACY_IGNITE");
                    TaskInfo gettingSilentTask = new TaskInfo(900006, LegacyIgniteTaskWorker.class);
                    gettingSilentTask.setAttributes(Ignite.getDefaultController().getDefaultAttributes());
                    long delayTime = getDelayTime();
                    // A delay of zero or less posts the task without delay and reports nothing.
                    // For example, 30000 posts it 30000 ms later and reports that value.
                    boolean getAppsDelayed = delayTime > 0;
                    if (getAppsDelayed) {
                        gettingSilentTask.setDelay(delayTime);
                    }
                    TaskManager.getInstance("igniteBackgroundedTasks").post(gettingSilentTask);
                    if (getAppsDelayed) {
                        reportDelayedGetApps(gettingSilentTask, delayTime);
                    }
                    break;
                case 700912:
                    Logger.d(LOG_TAG + "onActionTrigger: Action APP_ACTION_FCM_REGISTRATION");
                    TaskManager backgroundedTasks = TaskManager.getInstance("igniteBackgroundedTasks");
                    TaskInfo getFcmTokenTask = new TaskInfo(
                            900011,
                            FcmTokenTaskWorker.class
                    );
                    // The FCM token task starts after 5000 ms and may retry up to 6 times.
                    getFcmTokenTask.setDelay(5000L);
                    getFcmTokenTask.setRetryLogic(new TaskRetryLogic.Builder().maxRetries(6).build());
                    backgroundedTasks.post(getFcmTokenTask);
                    break;
                case 700913:
                    Logger.d(LOG_TAG + "onActionTrigger: Action: APP_ACTION_DTID_REGISTRATION_DONE");
                    runVersionCheck();
                    break;
                case 800116:
                    // The transfer task is posted only when the config enables it and legacy site
                    // info exists. Either missing condition is only logged.
                    if (igniteConfig.packageTransferEnabled()) {
                        LegacyGetAppsSiteInfo siteInfo = igniteCommons.getLegacySiteInfo();
                        if (siteInfo != null) {
                            TaskManager.getInstance("igniteBackgroundedTasks").post(createPackageTransferTask(siteInfo));
                            Logger.d(LOG_TAG + "onActionTrigger: Scheduled package transfer setup");
                        } else {
                            Logger.d(LOG_TAG + "onActionTrigger: Could not schedule package transfer setup, missing Legacy GetApps site info!");
                        }
                    } else {
                        Logger.d(LOG_TAG + "onActionTrigger: Could not schedule PackageTransferSetup, disabled by config");
                    }
                    break;
                case 800121:
                    taskManager = TaskManager.getInstance("igniteDynamicTasks");
                    OptInFotaNotificationUiGate fotaNotificationUIGate = uiController.getOptInFotaNotificationUIGate();
                    fotaNotificationUIGate.scheduleOptInFotaNotificationTask(mContext, taskManager, uiConfig);
                    break;
                case 800122:
                    uiController.rescheduleOptInFotaNotificationNotification();
                    break;
                case 800201:
                    taskManager = TaskManager.getInstance("igniteDynamicTasks");
                    OdfeNotificationUiGate notificationGate =
                            uiController.getOdfeNotificationUIGate();
                    notificationGate.scheduleOdfeTask(mContext, taskManager, actionEvent, uiConfig);
                    break;
                case 800304:
                    // The four dynamic-response cases read stored data by key, and null data is
                    // only logged. ODFE data is read for 800304 and 800305, opt-in FOTA data for
                    // 800306 and 800307. 800305 and 800307 also show a notification after updating
                    // the list.
                    DynamicResponse.DynamicResponseData odfeData = dynamicResponseStorage.
                            getDynamicResponseData("keyDynamicResponseOdfe");
                    if (odfeData == null) {
                        Logger.d(LOG_TAG + " data from DynamicResponseStorageUtils for " +
                                "KEY_DYNAMIC_RESPONSE_ODFE is null not updating list");
                    } else {
                        DynamicUtils.updateNewDynamicList(getContext(),
                                uiConfig,
                                Ignite.getDefaultController().getDbHelper(),
                                AndroidApplicationInstance.getMainRepo(), odfeData);
                    }
                    break;
                case 800305:
                    DynamicResponse.DynamicResponseData gmbaOdfeData = dynamicResponseStorage.
                            getDynamicResponseData("keyDynamicResponseOdfe");
                    if (gmbaOdfeData == null) {
                        Logger.d(LOG_TAG + " data from DynamicResponseStorageUtils for " +
                                "KEY_DYNAMIC_RESPONSE_ODFE is null not updating list or showing notification");
                    } else {
                        // The GMBA application id is taken before the list update and is passed to
                        // the ODFE notification.
                        int appId = new OdfeHelper(getContext()).getApplicationIdForGmba(getUiConfig());
                        DynamicUtils.updateNewDynamicList(getContext(),
                                uiConfig,
                                Ignite.getDefaultController().getDbHelper(),
                                AndroidApplicationInstance.getMainRepo(), gmbaOdfeData);
                        // The locale value from the main repo is cast to LocaleConfigResources, so
                        // the repo must hold that type when this branch runs.
                        OdfeNotificationTaskWorker.showOdfeGmbaNotification(getContext(), appId, gmbaOdfeData.getSessionId(),
                                gmbaOdfeData.getProcessId(), "odfe", (LocaleConfigResources) AndroidApplicationInstance.getMainRepo().getLocale().getValue());
                    }
                    break;
                case 800306:
                    DynamicResponse.DynamicResponseData fotaData = dynamicResponseStorage.
                            getDynamicResponseData("keyDynamicResponseOptInFota");
                    if (fotaData == null) {
                        Logger.d(LOG_TAG + " data from DynamicResponseStorageUtils for " +
                                "KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA is null not updating list");
                    } else {
                        DynamicUtils.updateNewDynamicList(getContext(),
                                uiConfig,
                                Ignite.getDefaultController().getDbHelper(),
                                AndroidApplicationInstance.getMainRepo(), fotaData);
                    }
                    break;
                case 800307:
                    DynamicResponse.DynamicResponseData fotaDataGmba = dynamicResponseStorage.
                            getDynamicResponseData("keyDynamicResponseOptInFota");
                    if (fotaDataGmba == null) {
                        Logger.d(LOG_TAG + " data from DynamicResponseStorageUtils for " +
                                "KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA is null not updating list or showing notification");
                    } else {
                        DynamicUtils.updateNewDynamicList(getContext(),
                                uiConfig,
                                Ignite.getDefaultController().getDbHelper(),
                                AndroidApplicationInstance.getMainRepo(), fotaDataGmba);
                        OptInFotaNotificationTaskWorker.showGmbaNotification(getContext(), fotaDataGmba.getSessionId(),
                                fotaDataGmba.getProcessId(), "fota_inlife_wizard", (LocaleConfigResources) AndroidApplicationInstance.getMainRepo().getLocale().getValue());
                    }
                    break;
                case 800401:
                    taskManager = TaskManager.getInstance("igniteDynamicTasks");
                    OdfeV2NotificationUiGate odfeV2NotificationUiGate =
                            uiController.getOdfeV2NotificationUIGate();
                    odfeV2NotificationUiGate
                            .scheduleOdfeV2Task(mContext, taskManager, actionEvent, uiConfig);
                    break;
                case 800403:
                    odfeV2NotificationUiGate = uiController.getOdfeV2NotificationUIGate();
                    odfeV2NotificationUiGate.scheduleOdfeReminderNotification(mContext,
                            uiConfig);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reports a GetAppsDelayedEvent for the task, with basic global event metadata plus the
         * delay in milliseconds under KEY_GET_APPS_DELAYED.
         */
        @VisibleForTesting
        public void reportDelayedGetApps(TaskInfo task, long delayTime) {
            Map metadata = UEventArrow.buildBasicGlobalEventMetadata();
            metadata.put(KEY_GET_APPS_DELAYED, delayTime);
            com.welsavel.ignite.Ignite.getDefaultController().getReportingFacade()
                    .report(new MedusaReportingEvent.GetAppsDelayedEvent(task, metadata));
        }
    }

    /**
     * Maps each event code to the action codes to run, or null for none. Some branches also act
     * directly by writing storage, posting tasks or stopping the service. Because the method is
     * synchronized, storage reads and writes here do not interleave between calls on this
     * instance.
     */
    public class EventActionEngineImpl implements EventActionEngine {

        @Override
        public synchronized int[] actionsForEvent(int event) {
            Logger.d(LOG_TAG + "actionsForEvent: EventC " + event);
            IgniteStorage storage = igniteCommons.getStorage();
            IgniteConfig igniteConfig = Ignite.getDefaultController().getIgniteConfig();
            switch (event) {
                case 600100: {
                    // Only the first launch is recorded. A stored value above the threshold is
                    // left untouched, while the default -1 or a small value is overwritten with
                    // the current time.
                    long firstAppLaunchedAt = storage.getLong(KEY_FIRST_APP_LAUNCHED_AT, -1L);
                    if (firstAppLaunchedAt <= A_REASONABLE_MIN_TIMESTAMP) {
                        storage.set(KEY_FIRST_APP_LAUNCHED_AT, System.currentTimeMillis());
                    }
                    break;
                }
                case 600102:
                    Logger.d(LOG_TAG + "onActionTrigger: Action APP_EVENT_WIZARD_SKIPPED");
                    break;
                case 600110:
                    // When terms are accepted, returns the dismiss actions shown for 600111.
                    // Otherwise it returns null.
                    if (Ignite.getDefaultController().getUserConfig().getTermsAndConditionAccepted()) {
                        return new int[] {700104, 700101, 700103};
                    }
                    break;
                case 600111:
                    return new int[] {700104, 700101, 700103};
                case 600131:
                    return new int[] {700105, 700101, 700103};
                case 600133:
                    return new int[] {700118};
                case 600134:
                    Logger.d(LOG_TAG + "Event: APP_EVENT_SCHEDULE_REMINDER_NOTIFICATION");
                    return new int[] {700102};
                // Both codes refresh the app list config in the main repo and mark it retrieved.
                // The next pair does the same for the locale config.
                case 600140:
                case 609140:
                    AppListPersistentRequestTaskWorker.updateMainRepoAppListConfig();
                    storage.set(KEY_IS_APPLIST_CONFIG_RETRIEVED, Boolean.TRUE);
                    break;
                case 600141:
                case 609141:
                    LocaleConfigPersistentRequestTaskWorker.updateMainRepoLocale();
                    storage.set(KEY_IS_LOCALE_CONFIG_RETRIEVED, Boolean.TRUE);
                    break;
                case 600162:
                    Logger.d(LOG_TAG + "Event: APP_EVENT_WEB_API_SCHEDULE_REMINDER_NOTIFICATION");
                    return new int[] {700102};
                case 600171:
                    // Requests the deferred self-update reminder only when config enables that
                    // reminder.
                    if (igniteConfig.appListSelfUpdateDeferredReminderEnabled()) {
                        return new int[] {700117};
                    }
                    break;
                case 600920: {
                    // The ready-to-go time is stored on every call. The first-launch action is
                    // requested only when the prerequisites pass time is exactly -1, meaning never
                    // stored, and the device is connected.
                    storage.set(KEY_READY_TO_GO_REQUESTED, System.currentTimeMillis());
                    long firstPrereqCheckPassedTime = storage.getLong(KEY_FIRST_TIME_PASSING_PREREQUISITES_CHECK, -1L);
                    boolean shouldCheckPrereq =
                            firstPrereqCheckPassedTime == -1L && ReachabilityManager.getInstance(mContext).isConnected();

                    if (shouldCheckPrereq) {
                        return new int[]{700910};
                    }
                    break;
                }
                case 600930:
                    Logger.d(LOG_TAG + "Event: APP_EVENT_CHECK_FIRST_BOOT_CONSTRAINTS");
                    // Marks the base version launch and removes the constraint processing flag
                    // before asking the prerequisites checker to run again. The first-launch
                    // action follows only when connected.
                    Ignite.getDefaultController().setBaseVersionLaunchEventFiredIfAbsent();
                    Ignite.getDefaultController().removeConstraintProcessingFlag();
                    PrerequisitesCheckerAndRegister.Companion.shouldRunAgain();

                    if (ReachabilityManager.getInstance(mContext).isConnected()) {
                        return new int[] {700910};
                    }
                    break;
                case 605299: {
                    // Hibernation unregisters integrations, dismisses all notifications and stops
                    // the service. It then schedules the next wake-up at the user config's
                    // hibernate wakeup time. No action codes are returned.
                    Logger.d(LOG_TAG + "actionsForEvent() EVENT_HIBERNATION_ON received. Call stopIgniteService and scheduleNextAndSuicide");
                    IntegrationController.getInstance(mContext).unregister();
                    IgniteNotificationManager.getInstance(mContext).dismissAll();
                    IgniteController defaultController = Ignite.getDefaultController();
                    IgniteService.stopIgniteService(mContext);
                    defaultController.scheduleNextAndSuicide(defaultController.getUserConfig()
                            .getDeviceHibernateWakeupTime(), 0);
                    break;
                }
                case 609099:
                    Logger.d(LOG_TAG + "actionsForEvent: Current Ignite version was installed with Self Update");
                    IntervalWizardUtils.INSTANCE.copyPreferenceValueForIntervalWizard(mContext,
                            storage.getLong(KEY_FIRST_APP_LAUNCHED_AT, -1L));
                    break;
                case 609100: {
                    // The first boot events are computed before the launch and constraint flags
                    // are updated, and are returned only when non-empty.
                    List<Integer> firstBootEvents = computeFirstBootEvents(storage);
                    Ignite.getDefaultController().setBaseVersionLaunchEventFiredIfAbsent();
                    Ignite.getDefaultController().removeConstraintProcessingFlag();
                    if (firstBootEvents.size() > 0) {
                        return toIntArray(firstBootEvents);
                    }
                    break;
                }
                case 609110: {
                    logAllSimData();
                    HeartbeatUtils heartbeatUtils = HeartbeatUtils.INSTANCE;
                    if (heartbeatUtils.isHeartbeatTimerCurrentlyRunning()) {
                        // Reschedules a running heartbeat for its remaining time plus 5000 ms. For
                        // example, a trigger 30000 ms ahead becomes 35000 ms, so 35 seconds.
                        // Without a running timer, valid heartbeat info schedules the heartbeat
                        // and data counter, and otherwise both are cancelled.
                        long remainingMillis = heartbeatUtils.getHeartbeatTriggerTime() - System.currentTimeMillis() + 5000L;
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        String scheduledAt = heartbeatUtils.intervalToIsoDate(unit.toSeconds(remainingMillis));
                        heartbeatUtils.scheduleHeartbeatAfterSec(getContext(), unit.toSeconds(remainingMillis));
                        Logger.d(LOG_TAG + " EVENT_PREREQUISITES_CHECK_PASSED : heartbeat timer is currently running,scheduled at ="
                                + scheduledAt);
                    } else if (heartbeatUtils.isValidHeartbeatInfoPresent()) {
                        heartbeatUtils.scheduleHeartbeat(getContext());
                        DataCounterService.scheduleDataCounterService(getContext(), false);
                    } else {
                        heartbeatUtils.cancelHeartbeat(getContext());
                        DataCounterService.cancelDataCounterService(getContext());
                    }
                    sendOdfeScheduleEvent(uiConfig);
                    checkRaceConditionFlag(storage);
                    boolean igniteSetAsLauncher = AfterWizardHelper.isIgniteSetAsLauncher(getContext());
                    List<Integer> actions = new ArrayList<>();
                    boolean installedBySelfUpdate = Utils.isCurrentIgniteVersionInstalledBySelfUpdate(getContext());
                    Logger.d(LOG_TAG + "currentIgniteIsSelfUpdate: " + installedBySelfUpdate);
                    // The deferred self-update reminder is considered only for self-updated
                    // versions with the reminder enabled. It also needs the reminder not yet
                    // checked, the welcome screen unseen and Ignite not set as launcher. The log
                    // scan runs only on provisioned devices, and only then is the check marked
                    // done.
                    if (installedBySelfUpdate && igniteConfig.appListSelfUpdateDeferredReminderEnabled()) {
                        IgniteStorage reminderStorage = new IgniteSecureStorage(getContext(), "suppression_reminder");
                        boolean checkedBefore = reminderStorage.getBoolean(KEY_SU_DEFERRED_REMINDER_CHECKED, false);
                        boolean welcomeSeen = reminderStorage.getBoolean(KEY_APP_LIST_WELCOME_SCREEN_SEEN, false);
                        Logger.d(LOG_TAG + "checking if su deferred reminder notification should be scheduled, checkedBefore: "
                                + checkedBefore + ", welcomeSeen: " + welcomeSeen + ", isIgniteSetAsLauncher: " + igniteSetAsLauncher);
                        if (!checkedBefore && !welcomeSeen && !igniteSetAsLauncher) {
                            if (isDeviceProvisioned()) {
                                long startTime = System.currentTimeMillis();
                                if (shouldScheduleDeferredReminderFromLogs()) {
                                    Logger.d(LOG_TAG + "su deferred reminder notification should be scheduled, log processing time = "
                                            + (System.currentTimeMillis() - startTime));
                                    actions.add(700117);
                                } else {
                                    Logger.d(LOG_TAG + "su deferred reminder notification should NOT be scheduled, log processing time = "
                                            + (System.currentTimeMillis() - startTime));
                                }
                                reminderStorage.set(KEY_SU_DEFERRED_REMINDER_CHECKED, Boolean.TRUE);
                            } else {
                                Logger.d(LOG_TAG + "device unprovisioned, ignoring su deferred reminder notification");
                            }
                        } else {
                            if (checkedBefore) {
                                Logger.d(LOG_TAG + "su deferred reminder notification already checked before. Ignoring.");
                            }
                            if (welcomeSeen) {
                                Logger.d(LOG_TAG + "welcome screen seen already. Ignoring.");
                            }
                            if (igniteSetAsLauncher) {
                                Logger.d(LOG_TAG + "Ignite is set as launcher Ignoring.");
                            }
                        }
                    }
                    storage.set(KEY_PREREQUISITES_CHECK_RESULT, KEY_PREREQUISITES_CHECK_PASSED);
                    // 700930 is always added, so this event returns at least one action and the
                    // final size test always passes.
                    actions.add(700930);
                    // The block below runs only on the first pass, while the stored pass time is
                    // unset. It stores the pass time and refreshes configs. It may add a wizard
                    // action for devices that started before provisioning and are not the
                    // launcher. It then shows the CCPA notification and reports the SDK status.
                    if (storage.getLong(KEY_FIRST_TIME_PASSING_PREREQUISITES_CHECK, -1L) <= A_REASONABLE_MIN_TIMESTAMP) {
                        storage.set(KEY_FIRST_TIME_PASSING_PREREQUISITES_CHECK, System.currentTimeMillis());
                        updateMainRepoConfigs();
                        if (!igniteSetAsLauncher) {
                            Logger.d(LOG_TAG + "Ignite Not Set As Launcher");
                            if (storage.getLong("keyIgniteUiAvailableInFirstDeviceBootXa", -1L) > A_REASONABLE_MIN_TIMESTAMP) {
                                Logger.d(LOG_TAG + "Ignite started before device was provisioned. And was not set a launcher. So checking to see if we should show Wizard Trigger Notification.");
                                // The notification trigger wins when not already scheduled. The
                                // OOBE trigger is used only without opt-in FOTA and outside the
                                // after-wizard MR state.
                                if (igniteConfig.enableWizardFlow()
                                        && igniteConfig.wizardFlowTrigger().equals("Notification")
                                        && !storage.getBoolean("keyWizardFlowTriggerNotificationAlreadyScheduled")) {
                                    actions.add(700118);
                                } else if (!uiConfig.optInFotaEnabled()
                                        && !MRUtils.isInAfterWizardMRState(mContext)
                                        && igniteConfig.enableWizardFlow()
                                        && igniteConfig.wizardFlowTrigger().equals("OOBE")) {
                                    actions.add(700102);
                                }
                            }
                        }
                        showCcpaNotification(mContext, Ignite.getDefaultController().getIgniteConfig());
                        reportSdkStatus();
                    }
                    // The opt-out notification action is added once. The flag is set before
                    // returning, so later passes skip it.
                    if (uiConfig.firstBootOptOutEnabled()
                            && !storage.getBoolean(KEY_OPT_OUT_NOTIFICATION_SHOWN, false)) {
                        storage.set(KEY_OPT_OUT_NOTIFICATION_SHOWN, Boolean.TRUE);
                        actions.add(700112);
                    }
                    FirstBootOptOutNotificationUIGate.Companion.createGate(uiConfig);
                    IntervalWizardUtils.INSTANCE.checkAndShowIntervalWizardNotification(mContext, uiConfig);
                    OemChannelIdUtils.Companion.startTaskToReportOemChannelId();
                    // FCM registration is requested on every pass, after all other actions.
                    actions.add(700912);
                    if (actions.size() > 0) {
                        return toIntArray(actions);
                    }
                    break;
                }
                case 609111: {
                    Logger.d(LOG_TAG + "Event:  EVENT_IGNITE_REGISTERED");
                    // Registration triggers the carrier step first. When branding is on and its
                    // check is still unfinished, no action is returned here, and the silent
                    // install decision is deferred to event 609115.
                    performCarrierSpecificActionAtRegistrationIfNeeded();
                    boolean carrierCheckFinished = IgniteCommons.getInstance().getStorage()
                            .getBoolean(CarrierSpecificConstraintChecker.Companion.getKEY_CARRIER_SPECIFIC_CHECK_FINISHED());
                    boolean carrierBrandingEnabled = mContext.getResources()
                            .getBoolean(R.bool.USE_CARRIER_SPECIFIC_BRANDING);
                    Logger.d(LOG_TAG + "EVENT_IGNITE_REGISTERED: carrierSpecificBrandingEnabled "
                            + carrierBrandingEnabled + " carrierSpecificCheckWasFinished: " + carrierCheckFinished);
                    if (carrierBrandingEnabled && !carrierCheckFinished) {
                        break;
                    }
                    int[] silentInstallEvents = getSilentInstallEvents();
                    if (silentInstallEvents != null) {
                        return silentInstallEvents;
                    }
                    break;
                }
                case 609112:
                    return new int[] {700913};
                case 609113:
                    Logger.d(LOG_TAG + "Event:  EVENT_IGNITE_GOING_TO_UPDATE");
                    // Marks the prerequisites check as failed before returning action 700931.
                    storage.set(KEY_PREREQUISITES_CHECK_RESULT, KEY_PREREQUISITES_CHECK_FAILED);
                    return new int[] {700931};
                case 609114:
                    // After a first pass has been recorded this requests FCM registration. Before
                    // that, it only starts the OEM channel id report.
                    if (storage.getLong(KEY_FIRST_TIME_PASSING_PREREQUISITES_CHECK, -1L) > A_REASONABLE_MIN_TIMESTAMP) {
                        return new int[] {700912};
                    }
                    OemChannelIdUtils.Companion.startTaskToReportOemChannelId();
                    break;
                case 609115: {
                    Logger.d(LOG_TAG + "Event: EVENT_CARRIER_SPECIFIC_BRANDING_LOGIC_DONE");
                    int[] silentInstallEvents = getSilentInstallEvents();
                    if (silentInstallEvents != null) {
                        return silentInstallEvents;
                    }
                    break;
                }
                case 609116:
                    return new int[] {800116};
                case 609900:
                    Logger.d(LOG_TAG + "Event: EVENT_DEVICE_BOOT_COMPLETED");
                    Logger.d(LOG_TAG + "Device rebooted");

                    MbaNotificationUtils.Companion.scheduleMbaNotificationOnBootCompleted(mContext);
                    WizardReminderNotificationUtils.scheduleReminderNotificationOnBootCompleted(mContext);

                    OemChannelIdConstraintBehavior.Companion.waitForChannelId(mContext);

                    // MR flow scheduling is skipped when opt-in FOTA is enabled. Otherwise a
                    // silent MR state posts the MR flow task with id 900013.
                    if (OptInFotaUtils.isFotaOptInEnabled(uiConfig)) {
                        Logger.d(LOG_TAG + " Opt-In Fota Enabled stopping check for isInSlientMRState");
                    } else {
                        if (MRUtils.isInSilentMRState(mContext)) {
                            Logger.d(LOG_TAG + "Device in Silent MR State, start MRFlowTaskWorker");
                            TaskManager taskManager = TaskManager.getInstance("igniteBackgroundedTasks");
                            TaskInfo mrFlowTask = new TaskInfo(900013,
                                    MRFlowTaskWorker.class);
                            taskManager.post(mrFlowTask);
                        }
                    }

                    // update timestamp for opt in fota deadline
                    OptInFotaStorageUtils storageUtils = new OptInFotaStorageUtils(mContext);
                    // Boot completion refreshes the opt-in FOTA deadline timestamp and then checks
                    // the firmware update state, returning null.
                    OptInFotaUtils.setBootCompletedForOptInFotaDeadline(storageUtils);

                    // check if firmware update is setup and running
                    checkFirmwareUpdate();

                    return null;
                case 609902:
                    Logger.d(LOG_TAG + "Event: EVENT_DEVICE_REBOOT");
                    Logger.d(LOG_TAG + "Device rebooted");
                    break;
                case 609910: {
                    // Returns the first-launch action when either the first-boot timestamp or the
                    // ready-to-go timestamp is above the threshold. The constructor sends this
                    // event when connected.
                    boolean availableInFirstBoot = storage.getLong("keyIgniteUiAvailableInFirstDeviceBootXa", -1L) > A_REASONABLE_MIN_TIMESTAMP;
                    boolean readyToGoRequested = storage.getLong(KEY_READY_TO_GO_REQUESTED, -1L) > A_REASONABLE_MIN_TIMESTAMP;

                    if (availableInFirstBoot || readyToGoRequested) {
                        return new int[]{ 700910 };
                    }
                    break;
                }
                case 609911:
                    break;
                // The remaining codes each map one event to a single action handled by
                // ActionCallbackImpl's scheduling and dynamic-data cases.
                case 800119:
                    return new int[] {800121};
                case 800120:
                    return new int[] {800122};
                case 800200:
                    return new int[] {800201};
                case 800300:
                    return new int[] {800304};
                case 800301:
                    return new int[] {800306};
                case 800302:
                    return new int[] {800305};
                case 800303:
                    return new int[] {800307};
                case 800400:
                    return new int[] {800401};
                case 800402:
                    return new int[] {800403};
                default:
                    Logger.d(LOG_TAG + "Unhandled Event:" + event);
            }

            return null;
        }
    }

    /**
     * Reacts to events directly rather than returning actions. Only 600131 and 609110 are handled,
     * and any other code is ignored.
     */
    public class EventHandling implements EventCallback {
        public EventHandling() {
        }

        @Override
        public void onEvent(final int event) {
            Logger.d(LOG_TAG + "onEvent: " + event);

            switch (event) {
                case 600131:
                    // Sets permanent opt-out. The same event also returns dismissal actions from
                    // EventActionEngineImpl.
                    Ignite.getDefaultController().getUserConfig().setPermanentOptOut(true);
                    break;
                case 609110:
                    IgniteStorage storage = igniteCommons.getStorage();
                    boolean isNewDeviceOnlyFlagENabled = Ignite.getDefaultController()
                            .getIgniteConfig().extensionNewDeviceOnly();
                    // Defaults to 0 when missing. An unprovisioned device overwrites it with the
                    // current time, so the extension start test below sees a positive value.
                    long timestamp = storage.getLong(KEY_EXTENSION_AVAILABLE_BEFORE_DEVICE_PROVISION,
                            0L);
                    Logger.d(LOG_TAG + "onEvent: isExtensionNewDeviceOnly: " + isNewDeviceOnlyFlagENabled);
                    if (!isDeviceProvisioned()) {
                        Logger.d(LOG_TAG +
                                "onEvent: Device is still provisioning. Folders should be installed.");
                        timestamp = System.currentTimeMillis();
                        storage.set(KEY_EXTENSION_AVAILABLE_BEFORE_DEVICE_PROVISION, timestamp);
                    }
                    TrackingInfo trackingInfo = new TrackingInfo(
                            new LegacyUUIDHelper().extractLDActivationGuidFromUuid(),
                            UUID.randomUUID().toString());
                    boolean isBYODOverridePolicyPresent = IntegrationController.getInstance(mContext)
                            .isValidByodOverride();
                    Logger.d(LOG_TAG + "onEvent: BYOD Override for Extensions Status = " + isBYODOverridePolicyPresent);
                    // With new-device-only, the extension module starts only when a pre-provision
                    // timestamp above 0 exists or a BYOD override is present. Without the flag it
                    // always starts, with a fresh tracking session id.
                    if (isNewDeviceOnlyFlagENabled) {
                        Logger.d(LOG_TAG +
                                "onEvent: A new Folders build was detected during " +
                                "provisioning at timestamp: " + timestamp);
                        if (timestamp > 0) {
                            Logger.d(LOG_TAG + "onEvent: Folders Initiated by way of provisioning flag.");
                            UIController.getInstance().getFolderContentHelper().onExtensionModuleShouldStart(trackingInfo);
                        } else if (isBYODOverridePolicyPresent) {
                            Logger.d(LOG_TAG + "onEvent: Folders Initiated by way of BYOD flag.");
                            UIController.getInstance().getFolderContentHelper().onExtensionModuleShouldStart(trackingInfo);
                        } else {
                            Logger.d(LOG_TAG +
                                    "onEvent: Folders was not initiated due to provisioning restrictions.");
                        }
                    } else {
                        Logger.d(LOG_TAG + "onEvent: Smart Folder is initiated by way of configuration flag.");
                        UIController.getInstance().getFolderContentHelper().onExtensionModuleShouldStart(trackingInfo);
                    }
                    break;
            }
        }
    }

    /**
     * Forwards engine lifecycle callbacks to the base class's post* methods, deriving the
     * notification type from each task.
     */
    public class EngineCallbackImpl implements IgniteEngineController.Callback {
        /**
         * Last progress log time per package name in milliseconds. It throttles only the log line,
         * not postDownloadProgress.
         */
        public HashMap<String, Long> lastProgressTimes = new HashMap<>();

        @Override
        public void onAppDownloadStarted(ApplicationTaskInfo taskInfo) {
            postDownloadStarted(taskInfo.getId(),
                                taskInfo.getPackageName(),
                                taskInfo.getApplicationName(),
                                NotificationTypeUtils.getNotificationType(taskInfo),
                                taskInfo.processId(),
                                taskInfo.triggerSource(),
                                taskInfo.getIconUrl(),
                                taskInfo.getAttributes().getSource());
        }

        @Override
        public void onAppDownloadEnded(ApplicationTaskInfo taskInfo, Exception e) {
            if (e == null) {
                postDownloadEnded(taskInfo.getId(),
                                  taskInfo.getPackageName(),
                                  taskInfo.getApplicationName(),
                                  null,
                                  NotificationTypeUtils.getNotificationType(taskInfo),
                                  taskInfo.processId(),
                                  taskInfo.triggerSource(), taskInfo.sessionId(), null,
                                  taskInfo.getIconUrl(),
                                  taskInfo.getAttributes().getSource());
            } else {
                // A connectivity failure shows the connectivity-down notification before the
                // failure is posted. The failure also carries the task rebuilt as AppData JSON.
                if (e instanceof ConnectivityDownException) {
                    ConnectivityNotificationManager connectivityNotificationManager = ConnectivityNotificationManager
                            .getInstance(mContext);
                    connectivityNotificationManager.notifyConnectivityDown();
                }
                ServerResponse.AppData appData = buildAppData(taskInfo);
                String jsonizedAppData = new Gson().toJson(appData);

                postDownloadEnded(taskInfo.getId(),
                                  taskInfo.getPackageName(),
                                  taskInfo.getApplicationName(),
                                  e,
                                  NotificationTypeUtils.getNotificationType(taskInfo),
                                  taskInfo.processId(),
                                  taskInfo.triggerSource(),
                                  taskInfo.sessionId(),
                                  jsonizedAppData,
                                  taskInfo.getIconUrl(),
                                  taskInfo.getAttributes().getSource());
            }
        }

        @Override
        public void onAppDownloadProgress(ApplicationTaskInfo taskInfo,
                                          long progressBytes, long totalBytes) {
            // Percent is truncated toward zero. For example, 512 of 2048 bytes gives 25.0 and
            // therefore 25, and 1023 of 2048 gives 49.95 and therefore 49.
            double progress = (double) progressBytes * 100 / (double) totalBytes;
            int progressPercent = (int) progress;
            String packageName = taskInfo.getPackageName();
            // The log line is written at most once every 2000 ms per package. Progress is still
            // posted on every callback.
            if (!lastProgressTimes.containsKey(packageName) ||
                    (System.currentTimeMillis() - lastProgressTimes.get(packageName)) > 2000) {
                lastProgressTimes.put(packageName, System.currentTimeMillis());
                Logger.d(LOG_TAG + "onAppDownloadProgress: UI Progress Should change for "
                        + packageName + " to percentage " + progressPercent);
            }
            postDownloadProgress(taskInfo.getId(), packageName,
                                 taskInfo.getApplicationName(),
                                 progressBytes, progressPercent,
                                 NotificationTypeUtils.getNotificationType(taskInfo),
                                 taskInfo.processId(),
                                 taskInfo.triggerSource(), taskInfo.getIconUrl(),
                                 taskInfo.getAttributes().getSource());
        }

        @Override
        public void onAppDownloadWillBeRestartedLater(ApplicationTaskInfo taskInfo, Exception ex) {
            postDownloadWillBeRestartedLater(taskInfo.getId(), taskInfo.getPackageName(),
                                             taskInfo.getApplicationName(),
                                             ex,
                                             NotificationTypeUtils.getNotificationType(taskInfo),
                                             taskInfo.processId(),
                                             taskInfo.triggerSource(),
                                             taskInfo.getIconUrl(),
                                             taskInfo.getAttributes().getSource());
        }

        @Override
        public void onScheduled(ApplicationTaskInfo taskInfo) {
        }

        @Override
        public void onAppInstallStarted(ApplicationTaskInfo taskInfo) {
            postInstallationStarted(taskInfo.getId(),
                                    taskInfo.getPackageName(),
                                    taskInfo.getApplicationName(),
                                    NotificationTypeUtils.getNotificationType(taskInfo),
                                    taskInfo.processId(),
                                    taskInfo.triggerSource(),
                                    taskInfo.getIconUrl(),
                                    taskInfo.getAttributes().getSource());
        }

        @Override
        public void onAppInstallEnded(ApplicationTaskInfo taskInfo, Exception e) {
            // The task's initial install status is forwarded in both the success and failure
            // posts.
            int initialInstallStatus = taskInfo.getInitialInstallStatus();
            if (e == null) {
                postInstallationEnded(taskInfo.getId(),
                                      taskInfo.getPackageName(),
                                      taskInfo.getApplicationName(),
                                      null,
                                      NotificationTypeUtils.getNotificationType(taskInfo),
                                      taskInfo.processId(),
                                      taskInfo.triggerSource(),
                                      taskInfo.sessionId(),
                                      null, initialInstallStatus, null,
                                      taskInfo.getAttributes().getSource());
            } else {
                // Mirrors the download failure path: a connectivity-down notice if applicable,
                // then the rebuilt AppData JSON attached to the failure post.
                if (e instanceof ConnectivityDownException) {
                    ConnectivityNotificationManager connectivityNotificationManager = ConnectivityNotificationManager
                            .getInstance(mContext);
                    connectivityNotificationManager.notifyConnectivityDown();
                }
                ServerResponse.AppData appData = buildAppData(taskInfo);
                String jsonizedAppData = new Gson().toJson(appData);
                postInstallationEnded(taskInfo.getId(),
                                      taskInfo.getPackageName(),
                                      taskInfo.getApplicationName(),
                                      e,
                                      NotificationTypeUtils.getNotificationType(taskInfo),
                                      taskInfo.processId(),
                                      taskInfo.triggerSource(),
                                      taskInfo.sessionId(),
                                      jsonizedAppData, initialInstallStatus,
                                      taskInfo.getIconUrl(),
                                      taskInfo.getAttributes().getSource());
            }
        }

        @Override
        public void onAppUninstalled(String packageName) {
        }
    }
}
