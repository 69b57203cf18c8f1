package com.welsavel.igniteui.igniteconnector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.notification.NotificationType;
import com.welsavel.igniteui.view.util.AppListHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for IGNITE connector implementations. It keeps weakly referenced listeners and delivers
 * events to them on one background thread of its own. Subclasses supply the abstract operations.
 */
abstract public class IgniteConnectorImplBase implements IgniteConnector {

    /**
     * Bound to the looper of the background thread started in the constructor. Everything posted
     * here runs on that single thread, one task at a time, in posting order, and never on the
     * caller's thread.
     */
    public Handler handler;

    /**
     * IGNITE connector callbacks.
     */
    public List<WeakReference<IgniteConnector.Callback>> callbacks;

    /**
     * AppListEventBus clients.
     */
    public List<WeakReference<IgniteConnector.AppListEventBus>> appListEventBusClients;

    public Context context;

    public IgniteConnectorImplBase(Context context) {

        // These are plain ArrayLists, so they have no locking of their own. The shown code reads
        // and changes them only inside methods synchronized on this instance.
        callbacks = new ArrayList<>();
        appListEventBusClients = new ArrayList<>();

        HandlerThread ht = new HandlerThread("IgniteConnectorCallbackHandlerThread");
        // The thread must be started before getLooper() is called. On a thread that has not been
        // started, getLooper() returns null, and the Handler could not be built.
        ht.start();
        handler = new Handler(ht.getLooper());

        this.context = context;
    }

    /**
     * Retrieves list of active registered IGNITE connector callbacks.
     * @return List of IGNITE connector callbacks.
     */
    public synchronized List<IgniteConnector.Callback> getCallbacks() {
        // Returns a fresh snapshot of strong references, and prunes collected entries on the way.
        // Callers can iterate without holding the lock, and a listener that registers or
        // unregisters during dispatch does not disturb the iteration.
        return liveItems(callbacks);
    }

    /**
     * Retrieves list of active registered AppListEventBus clients.
     * @return List of AppListEventBus clients.
     */
    public synchronized List<IgniteConnector.AppListEventBus> getAppListEventBusClients() {
        // Same snapshot rule as getCallbacks(). Clients added after the snapshot is taken miss the
        // event being dispatched.
        return liveItems(appListEventBusClients);
    }

    /**
     * Provides Context instance which was provided by IGNITE Connector client.
     * @return Context instance.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Looks over the list of weak references and retrieves list of objects which are still alive.
     * References whose objects were garbage collected are removed from the list.
     * @param items List of weak references holding objects.
     * @return List of objects which weren't garbage collected yet.
     */
    public final synchronized List liveItems(List items) {
        // The result holds strong references, so every item it contains stays alive at least as
        // long as the caller keeps the list. An empty input list gives an empty result.
        List liveItems = new ArrayList<>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            WeakReference weakReference = (WeakReference)iterator.next();
            Object item = weakReference.get();
            if (item == null) {
                // Removal goes through the iterator so the list can be changed while it is being
                // walked. Removing through the list itself here would throw
                // ConcurrentModificationException.
                iterator.remove();
            } else {
                liveItems.add(item);
            }
        }
        return liveItems;
    }

    /**
     * Returns files storage directory.
     *
     * @return Directory instance.
     */
    public abstract File getStorageDirectory();

    /**
     * Returns bool flag which indicates is Terms&Conditions were accepted or not.
     */
    public abstract boolean termsAndConditionsAccepted();

    /**
     * Registers flag which indicates is Terms&Conditions were accepted or not.
     *
     */
    public abstract void setTermsAndConditionsAccepted(boolean isTermsAndConditionsAccepted);

    /**
     * Retrieve UI configuration.
     *
     * @return UiConfig instance.
     */
    public abstract UiConfig getUiConfig();

    public abstract void startGetLocaleConfigRequest(Source source);

    public abstract void startGetAppListConfigRequest(Source source);

    /**
     * Downloads icon provided by url.
     *
     * @param url bitmap url location
     * @param bitmapData bitmap to be assigned after downloading is completed
     */
    public abstract int downloadBitmap(String url, String bitmapData);

    /**
     * This function is to get app icon.
     *
     * @param packageName App package name
     *
     */
    public abstract Bitmap getAppIconByPackageName(String packageName);


    public abstract AppProductionExtension parseJsonizedAppData(String inputString);

    /**
     * Returns result of connectivity check.
     *
     * @return true if connected and false otherwise.
     */
    public abstract boolean isConnectedToNetwork();

    /**
     * Checks if application with specified packageName is currently in download queue
     * @param packageName package name of the app
     * @return true if app is in queue
     */
    public abstract boolean isPackageEnqueued(String packageName);

    /**
     * Checks if application with specified packageName is currently in progress
     * @param packageName package name of the app
     * @return true if app is in progress
     */
    public abstract boolean isPackageProgress(String packageName);


    /**
     * Checks if application with specified packageName is currently constrained
     * @param packageName package name of the app
     * @return true if app is constrained
     */
    public abstract boolean isPackageConstrained(String packageName);

    /**
     * Retrieves info about apps from IGNITE.
     * @param requestId Request identifier.
     */
    public abstract void getApps(int requestId);

    /**
     * Retrieves cached info about apps from IGNITE.
     * @param requestId Request identifier.
     */
    public abstract void getAppsCached(int requestId);

    /**
     * Downloads application specified in App instance.
     * @param app Application to be downloaded.
     */
    public abstract void downloadApp(
            App app,
            int welsaVelId,
            boolean isSmartPhone,
            boolean isTablet,
            boolean lowStorage,
            boolean isNetworkMetered
    );

    public abstract void cancelNotification(int src);

    public abstract boolean isPackageEnqueuedOrInProgressOrConstrained(String packageName);

    public abstract void installApp(String packageName);

    public abstract void showPersistentNotification(
           int id,
           ThrottableNotificationType type,
           int welsaVelId,
           String appName,
           @NonNull String titleLabel,
           @NonNull String messageLabel,
           @NonNull String cta,
           @NonNull Intent contentIntent,
           int smallIcon,
           boolean isOngoing,
           int color,
           Intent deleteIntent,
           int longBackgroundDrawable,
           boolean lowStorage,
           String sourceClassName,
           int launcherIcon
    );

    public abstract void dismissProtectedInstallerTask(int installationId);

    public abstract int scheduleProtectedInstallerTask(
            String file,
            String url,
            String appName,
            String packageName,
            String appSource
    );

    public abstract int scheduleFileUploadCleanup(String fileName);

    public abstract void dismissFileUploadCleanup(int taskId);

    public abstract void scheduleFirstLaunchTask(String eventName);

    public abstract void startPersistenceRequest(String key, Object value, String type);

    /**
     * Registers a callback to receive events.
     *
     * @param callback The callback to receive events.
     */
    public synchronized void registerCallback(IgniteConnector.Callback callback) {
        // Registration is weak, so the caller must keep its own strong reference to the callback.
        // Once the callback is garbage collected it silently stops receiving events. Registering
        // the same instance twice stores two references, and it is then notified twice per event.
        addWeakReference(callback, callbacks);
    }

    /**
     * Unregisters a callback
     * @param callback The callback to unregister
     */
    public synchronized void unregisterCallback(IgniteConnector.Callback callback) {
        // Removes every reference to this exact instance, including duplicates. A callback that
        // was never registered leaves the list unchanged apart from pruning.
        removeWeakReference(callback, callbacks);
    }

    /**
     * Registers a callback to receive appListEventBusClients events.
     *
     * @param appListEventBusClient The callback to receive events.
     */
    public synchronized void registerAppListEventBusClient(IgniteConnector.AppListEventBus appListEventBusClient) {
        addWeakReference(appListEventBusClient, appListEventBusClients);
    }

    /**
     * Unregisters a callback
     * @param appListEventBusClient The callback to unregister
     */
    public synchronized void unregisterAppListEventBusClient(IgniteConnector.AppListEventBus appListEventBusClient) {
        removeWeakReference(appListEventBusClient, appListEventBusClients);
    }

    /**
     * Adds a weak reference to the item to the list. Null items are ignored.
     *
     * @param item           The object to be referenced
     * @param referenceItems The list of weak references
     */
    public final synchronized void addWeakReference(Object item, List referenceItems) {
        // A null item is dropped silently, so it never reaches the list as a reference with a null
        // referent.
        if (item == null) {
            return;
        }
        referenceItems.add(new WeakReference(item));
    }

    /**
     * Removes the references to the item from the list, together with references whose
     * objects were already garbage collected.
     *
     * @param item           The object whose references are removed
     * @param referenceItems The list of weak references
     */
    public final synchronized void removeWeakReference(Object item, List referenceItems) {
        for (Iterator iter = referenceItems.iterator(); iter.hasNext();) {
            WeakReference weakRef = (WeakReference)iter.next();
            Object referent = weakRef.get();
            // Matching is by identity (==), not equals(), so only the very same instance is
            // removed. Entries whose referents were already collected are purged in the same pass.
            if (referent == null || referent == item) {
                iter.remove();
            }
        }
    }

    public abstract void sendEvent(int event);

    /**
     * Downloads the app for the list type the app list is showing now.
     */
    public void downloadApp(App app, boolean showDefaultNotifications, boolean suppressHeadsUp,
                            boolean isStiFlow, boolean isLowPriority) {
        downloadApp(app, AppListHelper.getInstance(context).listType, showDefaultNotifications,
                suppressHeadsUp, isStiFlow, isLowPriority);
    }

    /**
     * Tells the app-list clients of a selection change made on a details screen.
     */
    public void appWasSelected(boolean wasSelected) {
        postAppListSelectionEvent(wasSelected ? "AppListEventAppDeselected" : "AppListEventAppSelected");
    }

    /**
     * Posts an app list selection event to all registered AppListEventBus clients.
     *
     * @param cat value passed to the clients
     */
    public void postAppListSelectionEvent(final String cat) {
        // Delivered on the handler thread. The client list is read when the task runs, not when it
        // is posted, so a client registered in between still receives the event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IgniteConnector.AppListEventBus client: getAppListEventBusClients()) {
                    client.onEventComing(cat);
                }
            }
        });
    }

    public final void notifyDownloadEnded(
            int id,
            String appName,
            String packageName,
            Exception e,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            String installerPackageName,
            String installationMethod,
            Source source
    ) {
        // Runs synchronously on the calling thread. The post* variant is the one that hops to the
        // handler thread. If one callback throws, the remaining callbacks in the snapshot are
        // skipped.
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onDownloadEnded(
                    id,
                    appName,
                    packageName,
                    e,
                    notificationType,
                    appSource,
                    stacktrace,
                    s,
                    installerPackageName,
                    installationMethod,
                    source
            );
        }
    }

    public void postDownloadEnded(
            final int id,
            final String appName,
            final String packageName,
            final Exception e,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final String installerPackageName,
            final String installationMethod,
            final Source source
    ) {
        // Arguments are captured when the task is posted. Object arguments such as the exception
        // are passed on as the same instances.
        handler.post(() -> notifyDownloadEnded(
                id,
                appName,
                packageName,
                e,
                notificationType,
                appSource,
                stacktrace,
                s,
                installerPackageName,
                installationMethod,
                source
        ));
    }

    public final void notifyDownloadWillBeRestartedLater(
            int id,
            String packageName,
            String version,
            Exception e,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            Source source
    ) {
        // Same dispatch rules as notifyDownloadEnded: runs on the calling thread, and a throwing
        // callback stops the rest.
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onDownloadWillBeRestartedLater(id, packageName, version, e, notificationType, appSource, stacktrace, s, source);
        }
    }

    public void postDownloadWillBeRestartedLater(
            final int id,
            final String packageName,
            final String version,
            final Exception e,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final Source source
    ) {
        handler.post(() -> notifyDownloadWillBeRestartedLater(
                id,
                packageName,
                version,
                e,
                notificationType,
                appSource,
                stacktrace,
                s,
                source
        ));
    }

    public final void notifyDownloadStarted(
            int id,
            String packageName,
            String version,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            Source source
    ) {
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onDownloadStarted(id, packageName, version, notificationType, appSource, stacktrace, s, source);
        }
    }

    public void postDownloadStarted(
            final int id,
            final String packageName,
            final String version,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final Source source
    ) {
        handler.post(() -> notifyDownloadStarted(
                id,
                packageName,
                version,
                notificationType,
                appSource,
                stacktrace,
                s,
                source
        ));
    }

    public final void notifyDownloadProgress(
            int id,
            String packageName,
            String version,
            long l,
            double v,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            Source source
    ) {
        // Progress events reach all callbacks in registration order of the surviving entries. This
        // is one pass per call, with no coalescing of repeated progress updates.
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onDownloadProgress(id, packageName, version, l, v, notificationType, appSource, stacktrace, s, source);
        }
    }

    public void postDownloadProgress(
            final int id,
            final String packageName,
            final String version,
            final long l,
            final double v,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final Source source
    ) {
        // Each post queues its own task, so rapid progress updates are all delivered in order on
        // the handler thread.
        handler.post(() -> notifyDownloadProgress(
                id,
                packageName,
                version,
                l,
                v,
                notificationType,
                appSource,
                stacktrace,
                s,
                source
        ));
    }

    public final void notifyInstallationStarted(
            int id,
            String appName,
            String packageName,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            Source source
    ) {
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onInstallationStarted(id, appName, packageName, notificationType, appSource, stacktrace, s, source);
        }
    }

    public void postInstallationStarted(
            final int id,
            final String appName,
            final String packageName,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final Source source
    ) {
        handler.post(() -> notifyInstallationStarted(
                id,
                appName,
                packageName,
                notificationType,
                appSource,
                stacktrace,
                s,
                source
        ));
    }

    public final void notifyInstallationEnded(
            int id,
            String appName,
            String packageName,
            Exception e,
            NotificationType notificationType,
            String appSource,
            String stacktrace,
            String s,
            String installationMethod,
            int i,
            String installerPackageName,
            Source source
    ) {
        for (IgniteConnector.Callback callback : getCallbacks()) {
            callback.onInstallationEnded(id, appName, packageName, e, notificationType, appSource, stacktrace, s, installationMethod, i, installerPackageName, source);
        }
    }

    public void postInstallationEnded(
            final int id,
            final String appName,
            final String packageName,
            final Exception e,
            final NotificationType notificationType,
            final String appSource,
            final String stacktrace,
            final String s,
            final String installationMethod,
            final int i,
            final String installerPackageName,
            final Source source
    ) {
        handler.post(() -> notifyInstallationEnded(
                id,
                appName,
                packageName,
                e,
                notificationType,
                appSource,
                stacktrace,
                s,
                installationMethod,
                i,
                installerPackageName,
                source
        ));
    }

    public void postGetAppsCompleted(final AppList appList, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IgniteConnector.Callback callback : getCallbacks()) {
                    // clone() is called once per callback, so each callback receives the result of
                    // a separate clone() call rather than the same instance. A null list is passed
                    // through as null, together with the exception.
                    callback.onGetAppsCompleted(appList != null ? appList.clone() : null, e);
                }
            }
        });
    }
}
