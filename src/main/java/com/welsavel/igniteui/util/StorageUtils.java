package com.welsavel.igniteui.util;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.exception.StorageException;
import com.welsavel.igniteui.model.AppProductionExtension;

import java.util.List;

/**
 * Whether the storage the apps are downloaded to has room for them. A download needs room for the
 * APK and, while it is installed, for the installed app as well, so twice its size is asked for,
 * plus a reserve the device keeps free.
 */
public class StorageUtils {

    private static final String TAG = "[StorageUtils] ";
    /** Room left free on the device whatever the apps need (100 MB). */
    public static final long RESERVED_BYTES = 100L * 1024 * 1024;

    private final Context context;
    private final StatFs statFs;

    public StorageUtils(Context context, StatFs statFs) {
        this.context = context;
        this.statFs = statFs;
    }

    /**
     * @throws StorageException when the apps don't fit in the free space
     */
    public void checkStorage(List<AppProductionExtension> apps) throws StorageException {
        long needed = RESERVED_BYTES;
        if (apps != null) {
            for (AppProductionExtension app : apps) {
                if (app != null && app.getAppSizeBytes() > 0) {
                    needed += 2 * app.getAppSizeBytes();
                }
            }
        }
        long available = statFs.getAvailableBytes();
        Logger.d(TAG + "checkStorage: needed " + needed + ", available " + available);
        if (available < needed) {
            throw new StorageException();
        }
    }

    /**
     * Tells the user there is not enough room: for the one app, or for all the selected apps. An
     * activity gets a dialog, any other context a toast.
     */
    public static void showInsufficientStorageError(Context context, AppProductionExtension app,
                                                    boolean singleApp, AppListResources appListResources) {
        LocaleConfigResources locale = null;
        if (AndroidApplicationInstance.getInstance() != null) {
            locale = AndroidApplicationInstance.getMainRepo().getLocale().getValue();
        }
        if (locale == null) {
            locale = new LocaleConfigResources(context, null);
        }
        String title = locale.getResMsgNotEnoughSpaceTitle();
        String body = singleApp && app != null
                ? locale.getResMsgNotEnoughSpaceBodyApp(app.getAppName())
                : locale.getResMsgNotEnoughSpaceBodyAllApps();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(locale.getResTitleOk(), (d, which) -> d.dismiss())
                    .show();
            if (appListResources != null) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                appListResources.setResButtonTextColor(positive);
            }
        } else {
            Toast.makeText(context.getApplicationContext(), title + "\n" + body, Toast.LENGTH_LONG).show();
        }
    }
}
