package com.welsavel.ignite.installer;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Checks APK files before they are installed.
 */
public class TrebuchetUtil {

    /**
     * @return true if the file is an APK whose package name is {@code packageName}
     */
    public static boolean verifyPackageNameMatches(Context context, String packageName, File apkFile) {
        if (packageName == null || apkFile == null || !apkFile.isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info != null && packageName.equals(info.packageName);
    }
}
