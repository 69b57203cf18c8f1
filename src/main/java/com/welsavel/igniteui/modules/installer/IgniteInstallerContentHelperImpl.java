package com.welsavel.igniteui.modules.installer;

import android.content.Context;

import com.welsavel.ignite.installer.InstallerContentHelperImplBase;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase;

import java.io.File;
import java.io.IOException;

/**
 * The app's installer helper: each install is protected by a task of the connector's installer
 * queue (so an install cut short with its process is done again) and its APK is deleted once the
 * install ended, or by a clean-up task if it never does.
 */
public class IgniteInstallerContentHelperImpl extends InstallerContentHelperImplBase {

    private static final String TAG = "[" + IgniteInstallerContentHelperImpl.class.getSimpleName() + "] ";

    @Override
    public int installPackage(Context context, File apkFile, String packageName, InstallCallback callback)
            throws IOException {
        IgniteConnectorImplBase connector = (IgniteConnectorImplBase) IgniteConnector.getInstance(context);
        String path = apkFile.getAbsolutePath();
        int protectedTaskId = connector.scheduleProtectedInstallerTask(packageName, context.getPackageName(), null, null, path);
        int cleanupTaskId = connector.scheduleFileUploadCleanup(path);
        InstallCallback ended = (installedPackage, success, status, message) -> {
            connector.dismissProtectedInstallerTask(protectedTaskId);
            connector.dismissFileUploadCleanup(cleanupTaskId);
            boolean deleted = apkFile.delete();
            Logger.d(TAG + "install of " + installedPackage + " ended (" + success + "), file deleted: " + deleted);
            if (callback != null) {
                callback.onInstallResult(installedPackage, success, status, message);
            }
        };
        try {
            return super.installPackage(context, apkFile, packageName, ended);
        } catch (IOException | RuntimeException e) {
            // Nothing to protect; the clean-up task still deletes the file.
            connector.dismissProtectedInstallerTask(protectedTaskId);
            throw e;
        }
    }
}
