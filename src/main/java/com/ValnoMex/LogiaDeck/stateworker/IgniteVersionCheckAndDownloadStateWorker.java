/*
 * Extends the version check with downloading the self-update APK. run calls the parent check and
 * returns null when no update is needed. On IgniteOutdatedException it records start times and,
 * for code 640, either signals at once (when the application manager can update) or reuses or
 * enqueues a DownloadManager download. It then blocks on downloadSemaphore until
 * signalDownloadComplete releases it. That happens through onDownloadSuccessful, onDownloadFailed
 * or the immediate path. The outdated exception is always rethrown, carrying the update file or
 * the following exception. The download queue id and expected sha2 are kept in the user config, so
 * a later run can pick up an earlier download.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.RequestWrapper;
import com.ValnoMex.LogiaDeck.Helpers.DownloadUtil;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.generic.PrerequisitesChecker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl;
import com.welsavel.ignite.storage.IgniteStorage;

import java.io.File;
import java.util.concurrent.Semaphore;

public class IgniteVersionCheckAndDownloadStateWorker extends IgniteVersionCheckStateWorker {
	public static final String          TAG2              = "[" + IgniteVersionCheckAndDownloadStateWorker.class.getSimpleName() + "] ";
	/**
	 * Starts with no permits; run waits on it and signalDownloadComplete adds the single permit
	 * that ends the wait.
	 */
	public        Semaphore             downloadSemaphore = new Semaphore(0);
	public final  File                  localApkFile      = new File("Ignite.apk");
    public        File                  updateFile;
	public final  IgniteStorage         storage;
	public        BroadcastReceiver     downloadReceiver;
	/**
	 * Set by run before any download path starts; the success and failure handlers write their
	 * outcome into it.
	 */
	public        StateWorkerException.IgniteOutdatedException outdatedException;

	public IgniteVersionCheckAndDownloadStateWorker(Context context, Callback callback, DBHelper dbHelper, AppDataHandler appDataHandler, IgniteStorage storage) {
		super(context, callback, dbHelper, appDataHandler.getRegistrationApiInterface());
		// The finished download is copied to this file in the app's files directory, and the sha2
		// check reads this copy.
		updateFile = new File(context.getFilesDir(), "Ignite.apk");
		this.storage = storage;
	}

	/**
	 * Checks the current download status and checks the sha2
	 *
	 * @param queueId the queueID of the download in DownloadManager
	 * @return an exception if returned status was not STATUS_SUCCESSFUL, or the files sha2 was not authentic
	 * null otherwise
	 */
	public final Exception processDownloadStatus(long queueId) {
		Exception thrown = null;
		Cursor cursor = null;
		try {
			// An id that DownloadManager does not know yields no row and code 100900, which
			// fallbackToDownload treats as "not pending" and answers with a new download.
			cursor = ApplicationManagerImpl.Companion.getDownloadManagerCursorById(queueId);
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

				switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						// The file is copied before hashing, so the sha2 check reads the local
						// copy at updateFile.
						DownloadUtil.getInstance().getFileFromDownloadManagerNonStatic(getContext(), queueId, cursor, updateFile.getAbsolutePath());

						// Expected hash stored by enqueueDownload from the server's appData.Hash,
						// so it survives between runs.
						String sha2 = Ignite.getDefaultController().getUserConfig().getSelfUpdateSha2();

						boolean isDownloadAuthentic = IgniteCommons.isDownloadAuthentic(updateFile.getAbsolutePath(), sha2);

						if (!isDownloadAuthentic) {
							thrown = new StateWorkerException(640, "Sha2 check failed");
						} else {
							// A verified download leaves thrown null; onDownloadSuccessful has
							// already released the semaphore, so callers act only on a non-null
							// result.
							onDownloadSuccessful(updateFile);
						}

						break;

					case DownloadManager.STATUS_FAILED:
						int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
						thrown = new StateWorkerException(460, "download failed. reason code: " + reason);
						break;

					default:
						// Any status other than successful or failed, such as pending, running or
						// paused, maps to 100901, which callers read as "still in progress".
						thrown = new StateWorkerException(100901, null);
				}
			} else {
				thrown = new StateWorkerException(100900,
					"we can't find a download in DownloadManager that matches the queueID(" + queueId + ")");
			}
		} catch (Exception exception) {
			// Errors from the query, the copy or the hash check are returned rather than thrown,
			// so callers handle every failure through the same path.
			thrown = exception;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return thrown;
	}

	/**
	 * Reuses the download whose queue id was stored earlier. A new download is enqueued when the
	 * check fails with anything other than a StateWorkerException of code 100901, whose pending
	 * download is awaited instead. A verified earlier download completes through
	 * onDownloadSuccessful instead.
	 */
	public final void fallbackToDownload() {
		Exception thrown = processDownloadStatus(Ignite.getDefaultController().getUserConfig().getSelfUpdateDownloadQueueId());
		if (thrown != null) {
			if (!(thrown instanceof StateWorkerException) || ((StateWorkerException) thrown).getCode() != 100901) {
				// previous download is not pending anymore, start a new download
				ServerResponse.AppData appData = getServerResponse().Applications[0];
				enqueueDownload(appData);
			} else if (downloadReceiver == null) {
				// previous download is still pending, wait for its completion
				registerDownloadReceiver();
			}
		}
	}

	public final void enqueueDownload(ServerResponse.AppData appData) {
		String sha2 = appData.Hash;
		// The hash is stored before enqueueing so that processDownloadStatus can verify the file
		// whenever the completion broadcast arrives, even in a later run.
		Ignite.getDefaultController().getUserConfig().setSelfUpdateSha2(sha2);

		final RequestWrapper request = new RequestWrapper(Uri.parse(appData.DownloadUrl));
		// Only the exact string "Both" gives 3; any other value gives 2, and a null NetworkType
		// throws here.
		request.setAllowedNetworkTypes(appData.NetworkType.equals("Both") ? 3 : 2);
		request.setNotificationVisibility(2);
		request.setVisibleInDownloadsUi(false);
		request.setMimeType("application/vnd.android.package-archive");

		// The header value joins the device IMEI and application id with ";", for example
		// "123;45", and is sent under the header name the server supplied.
		String starVal = Ignite.getDefaultController().getDeviceInfo().getIMEI() + ";" + appData.ApplicationId;
		request.addRequestHeader(appData.HeaderKey, starVal);

		long queueId = ApplicationManagerImpl.Companion.getMDownloadMgr().enqueue(request, getContext());
		// The persisted id lets the receiver filter broadcasts and lets fallbackToDownload resume
		// this download after a restart.
		Ignite.getDefaultController().getUserConfig().setSelfUpdateDownloadQueueId(queueId);

		Logger.d(TAG2 + "downloadFileWithPath() --  NetworkType: " + appData.NetworkType
			+ " -- " + appData.ApplicationName + " inserted to queue -- queId=" + queueId);

		registerDownloadReceiver();
	}

	private void registerDownloadReceiver() {
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Logger.d("onReceive() " + intent.getAction());
				// Broadcasts for other downloads, or with no id extra (which defaults to 0), are
				// ignored unless they match the stored queue id.
				long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
				if (downloadID != Ignite.getDefaultController().getUserConfig().getSelfUpdateDownloadQueueId()) {
					return;
				}
				// On a verified success this call already runs onDownloadSuccessful, so only a
				// non-null result needs handling below.
				Exception thrown = processDownloadStatus(downloadID);
				// Locks the same monitor as signalDownloadComplete; clearing the field lets
				// fallbackToDownload register a fresh receiver later.
				synchronized (IgniteVersionCheckAndDownloadStateWorker.this) {
					if (IgniteVersionCheckAndDownloadStateWorker.this.downloadReceiver != null) {
						getContext().unregisterReceiver(IgniteVersionCheckAndDownloadStateWorker.this.downloadReceiver);
					}
					IgniteVersionCheckAndDownloadStateWorker.this.downloadReceiver = null;
				}
				if (thrown != null) {
					onDownloadFailed(thrown);
				}
			}
		};
		IntentFilter f = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		IgniteCommons.getInstance().RegisterReceiver(downloadReceiver, f);
	}

	public void markUpdateStart() {
		// Stores both wall-clock time and time since boot; the second keeps counting even if the
		// wall clock is changed.
		storage.set("self_update_start_time", System.currentTimeMillis());
		storage.set("self_update_start_boot_time", SystemClock.elapsedRealtime());
	}

	@Override
	public Object run() {
		Logger.d(TAG2 + "run()");
		try {
			// The parent throws IgniteOutdatedException when the server answers 640, so returning
			// normally means the version is current.
			super.run();
			// No updates
			return null;
		} catch (final StateWorkerException.IgniteOutdatedException e) {
			outdatedException = e;
			Logger.d(TAG2 + "run(): start downloading SU");

            markUpdateStart(); // for measuring the duration of the Self Update Process

			// Clears any permit left from an earlier cycle, so the acquire below waits for this
			// cycle's signal.
			downloadSemaphore.drainPermits();
			if (outdatedException.getCode() == 640) {
				if(PrerequisitesChecker.canUpdateViaApplicationManager()) {
					// No download happens here; the release plus queue-id reset come first, and
					// the exception is rethrown without a file.
					signalDownloadComplete();
					throw outdatedException;
				} else {
					// May release the semaphore right away when an earlier download is already
					// verified; otherwise the receiver releases it later.
					fallbackToDownload();
				}
			}
			// Start long synchronous update cycle
			Logger.d(TAG2 + "run(): wait for SU to be downloaded");
			try {
				// Blocks the calling thread (the worker thread when started via start) until one
				// of the signalling paths runs.
				downloadSemaphore.acquire();
			} catch (InterruptedException ex) {
				Logger.d(TAG2, ex);
				// The interruption is attached to the outdated exception instead of being thrown
				// on its own, so callers always receive the outdated exception.
				outdatedException.setFollowingException(ex);
				throw outdatedException;
			}
			Logger.d(TAG2 + "run():  SU downloaded");
			throw outdatedException;
		}
	}

	public final synchronized void signalDownloadComplete() {
		// Resetting the stored id to -1 means the receiver's id check no longer matches the
		// finished download.
		Ignite.getDefaultController().getUserConfig().setSelfUpdateDownloadQueueId(-1L);
		downloadSemaphore.release();
	}

	public final void onDownloadFailed(Exception e) {
		Logger.d(TAG2, e);
		outdatedException.setFollowingException(e);
		// Clears the file so that a failure never carries a path left from an earlier result.
		outdatedException.setUpdateFile(null);
		signalDownloadComplete();
	}

    public final void onDownloadSuccessful(File file) {
        Logger.d(TAG2 + "onDownloadSuccessful(): " + file.getPath());
        // Clears any earlier failure so callers see only the file.
        outdatedException.setFollowingException(null);
        outdatedException.setUpdateFile(file);
        signalDownloadComplete();
    }
}
