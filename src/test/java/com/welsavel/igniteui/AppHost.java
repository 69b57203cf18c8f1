package com.welsavel.igniteui;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a process start that Robolectric leaves out: Android creates the content
 * providers the manifest declares (among them androidx.startup's, which runs the app's startup
 * initializers) when the process starts; Robolectric creates only the application. And the
 * device's network: Robolectric's default one is a 2G mobile network without internet capability.
 * The installer and the network's own connections are the host's part too: a test or the start
 * turns them on with {@code @Config(shadows = {AppHost.InstallSession.class, AppHost.DefaultNetwork.class})}.
 */
public final class AppHost {

    private AppHost() {
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws PackageManager.NameNotFoundException, ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** The device is on a Wi-Fi network that reaches the internet. */
    public static void goOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Android's installer session: commit installs the written APK (its own package name and
     * versionCode), answers the status receiver with the result's extras and broadcasts
     * PACKAGE_ADDED. Robolectric's sends no extras (read as a failure) and keeps no bytes.
     */
    @Implements(PackageInstaller.Session.class)
    public static class InstallSession extends ShadowPackageInstaller.ShadowSession {
        private final ByteArrayOutputStream apk = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            return apk;
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            Application app = RuntimeEnvironment.getApplication();
            Intent result = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, (int) ReflectionHelpers.getField(this, "sessionId"));
            PackageInfo info = null;
            try {
                File file = File.createTempFile("session", ".apk");
                try (OutputStream out = new FileOutputStream(file)) {
                    apk.writeTo(out);
                }
                info = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                file.delete();
            } catch (IOException e) {
                result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, e.toString());
            }
            if (info == null) {
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID);
            } else {
                boolean replacing = isInstalled(app, info.packageName);
                shadowOf(app.getPackageManager()).installPackage(info);
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED");
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null))
                        .putExtra(Intent.EXTRA_REPLACING, replacing));
            }
            try {
                statusReceiver.sendIntent(app, 0, result, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        }

        private static boolean isInstalled(Context context, String packageName) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** A network's own connections: a device opens them on that network; here on the JVM's. */
    @Implements(Network.class)
    public static class DefaultNetwork extends ShadowNetwork {
        @Implementation
        protected URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }
}
