package com.welsavel.igniteui.igniteconnector;

import android.content.Context;

import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.notification.NotificationType;

import java.io.File;

/**
 * The UI's way to the engine: app lists, downloads and installs, terms acceptance, events, and
 * the callbacks that report their progress. There is one connector per process
 * ({@link #getInstance(Context)}); it is an {@link IgniteConnectorImpl}.
 */
public interface IgniteConnector {

    /**
     * The process-wide connector, created on first use on the application context. The engine
     * (Ignite.init) must have been started before.
     */
    static IgniteConnector getInstance(Context context) {
        IgniteConnector connector = InstanceHolder.instance;
        if (connector == null) {
            synchronized (InstanceHolder.class) {
                connector = InstanceHolder.instance;
                if (connector == null) {
                    Context appContext = context.getApplicationContext();
                    connector = new IgniteConnectorImpl(appContext != null ? appContext : context);
                    InstanceHolder.instance = connector;
                }
            }
        }
        return connector;
    }

    /**
     * Holds the process-wide connector of {@link #getInstance(Context)}.
     */
    final class InstanceHolder {
        static volatile IgniteConnector instance;

        private InstanceHolder() {
        }
    }

    UiConfig getUiConfig();

    boolean isConnectedToNetwork();

    AppProductionExtension parseJsonizedAppData(String inputString);

    File getStorageDirectory();

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void registerAppListEventBusClient(AppListEventBus appListEventBusClient);

    void unregisterAppListEventBusClient(AppListEventBus appListEventBusClient);

    boolean isPackageEnqueuedOrInProgressOrConstrained(String packageName);

    /**
     * Tells the app-list clients that the user selected or deselected an app on a details screen.
     *
     * @param wasSelected whether the app was selected before the user's click
     */
    void appWasSelected(boolean wasSelected);

    void downloadApp(App app, int listType, boolean showDefaultNotifications, boolean suppressHeadsUp,
                     boolean isStiFlow, boolean isLowPriority);

    /**
     * The same, for the list type the app list is showing now.
     */
    void downloadApp(App app, boolean showDefaultNotifications, boolean suppressHeadsUp,
                     boolean isStiFlow, boolean isLowPriority);

    void getApps(int listType);

    void getAppsCached(int listType);

    void setTermsAndConditionsAccepted(boolean accepted);

    boolean termsAndConditionsAccepted();

    void sendEvent(int eventCode);

    void cancelNotification(int id);

    void startGetLocaleConfigRequest(Source source);

    void startGetAppListConfigRequest(Source source);

    /**
     * Progress of app lists, downloads and installs. Calls come on the connector's own background
     * thread.
     */
    interface Callback {
        void onGetAppsCompleted(AppList appList, Exception exception);

        void onDownloadStarted(int applicationId, String packageName, String appName,
                               NotificationType notificationType, String processId,
                               String triggerSource, String iconUrl, Source source);

        void onDownloadProgress(int applicationId, String packageName, String appName,
                                long bytesDownloaded, double percent, NotificationType notificationType,
                                String processId, String triggerSource, String iconUrl, Source source);

        void onDownloadWillBeRestartedLater(int applicationId, String packageName, String appName,
                                            Exception exception, NotificationType notificationType,
                                            String processId, String triggerSource, String iconUrl,
                                            Source source);

        void onDownloadEnded(int applicationId, String packageName, String appName, Exception exception,
                             NotificationType notificationType, String processId, String triggerSource,
                             String sessionId, String appDataJson, String iconUrl, Source source);

        void onInstallationStarted(int applicationId, String packageName, String appName,
                                   NotificationType notificationType, String processId,
                                   String triggerSource, String iconUrl, Source source);

        void onInstallationEnded(int applicationId, String packageName, String appName, Exception exception,
                                 NotificationType notificationType, String processId, String triggerSource,
                                 String sessionId, String appDataJson, int initialInstallStatus,
                                 String iconUrl, Source source);
    }

    /**
     * Clients told of app-list events (selection changes) by the connector.
     */
    interface AppListEventBus {
        void onEventComing(String event);
    }
}
