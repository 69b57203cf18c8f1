/*
 * Copies a finished download to a path the caller chooses, reading it from wherever the download's
 * cursor row says it lives. A lazily created singleton offers the copy method, and the private
 * open helper picks the source stream. A file: URI is read as a plain file, and any other URI goes
 * through the content resolver. When no URI is given, or the resolver gives no stream, the
 * platform DownloadManager's openDownloadedFile for queueId is used. Any error while opening or
 * copying is logged and turns into a null result.
 */
package com.ValnoMex.LogiaDeck.Helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.welsavel.ignite.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies finished downloads (platform or thin manager) to where the app needs them.
 */
public class DownloadUtil {
    public static final String TAG = "[DownloadUtil] ";
    private static DownloadUtil instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * Copies the download in the cursor's current row (COLUMN_LOCAL_URI; the platform manager's
     * file for queueId when the row names none) to destPath. Returns the copy, or null on failure.
     */
    public File getFileFromDownloadManagerNonStatic(Context context, long queueId, Cursor cursor, String destPath) {
        File dest = new File(destPath);
        int column = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        // getColumnIndex gives -1 when the cursor lacks the column. A missing column and a null
        // value both leave localUri null, which makes open fall back to the platform manager by
        // queueId.
        String localUri = column < 0 ? null : cursor.getString(column);
        try (InputStream in = open(context, queueId, localUri); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            Logger.d(TAG + "download " + queueId + " copied to " + dest);
            return dest;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG + "cannot copy download " + queueId + " to " + dest, e);
            // Removes whatever is at destPath, including a partly written copy, so callers never
            // find an incomplete file after a null result.
            dest.delete();
            return null;
        }
    }

    private static InputStream open(Context context, long queueId, String localUri) throws IOException {
        if (localUri != null) {
            Uri uri = Uri.parse(localUri);
            if ("file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                return in;
            }
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reached when localUri is null or the resolver returned no stream. AutoCloseInputStream
        // also closes the file descriptor when the caller's try-with-resources closes the stream.
        return new ParcelFileDescriptor.AutoCloseInputStream(manager.openDownloadedFile(queueId));
    }
}
