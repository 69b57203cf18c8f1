/*
 * Answers questions about installed packages through the package manager of the context it was
 * built with: whether a package is installed, and which package installed it. Each query fetches
 * the package manager from the context anew and turns a missing package into false or null instead
 * of an exception.
 */
package com.welsavel.igniteui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welsavel.ignite.logger.Logger;

/**
 * Package queries of the UI.
 */
public class PackageManagerHelper {

    private final Context context;

    public PackageManagerHelper(Context context) {
        this.context = context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package that installed the given package, or null when it is unknown or the package is
     * not installed.
     */
    public String getInstallerPackageName(String packageName) {
        try {
            // From Android 11 (R) the install-source query is used; older releases fall back to
            // the installer-name call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName();
            }
            return getPackageManager().getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Logger.d("[PackageManagerHelper] no installer for " + packageName + ": " + e);
            return null;
        }
    }
}
