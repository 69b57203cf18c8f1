/*
 * Asks the registration server whether the running version is current, using
 * getServerResponse(attributes) from ServerDataStateWorker with the attributes given to
 * setAttributes. ResultCode 630 stores the heartbeat interval and reports global event 630.
 * ResultCode 640 does the same with event 640, sends event 609113, and throws
 * IgniteOutdatedException built from the first listed application. Any other code throws
 * StateWorkerException with code 1. The response stays in serverResponse so subclasses can read it
 * after the check.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.RegistrationApiInterface;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.jobs.heartbeat.HeartbeatUtils;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;

public class IgniteVersionCheckStateWorker extends ServerDataStateWorker {
	public final static String          TAG                = "[" + IgniteVersionCheckStateWorker.class.getSimpleName() + "] ";
	public               Context        appContext;
	public               ServerResponse serverResponse;
	public               DBHelper       dbHelper;
	public               Attributes     attributes;

	public IgniteVersionCheckStateWorker(Context context, Callback callback, DBHelper dbHelper, RegistrationApiInterface registrationApi) {
		super(context, callback, registrationApi);
		this.dbHelper = dbHelper;
		appContext = context;
	}

	/**
	 * setAttributes must be called before run; otherwise the request is made with null attributes.
	 */
	public final void checkVersion() {
		// Check return code
		serverResponse = getServerResponse(attributes);
		switch (serverResponse.ResultCode) {
			case 630:
				Logger.i(TAG + "Ignite version is the latest.... No update necessary.");
				Logger.d(TAG + "Storing new heartbeat interval after validate ignite");
				HeartbeatUtils.INSTANCE.storeHeartbeatInfo(serverResponse.ReturnAfter);
				dbHelper.reportGlobalEvent(630);
				break;
			case 640:
                Logger.d(TAG + "serverResponse.Applications[0].Hash = " + serverResponse.Applications[0].Hash);
                Logger.d(TAG + "serverResponse.Applications[0] = " + serverResponse.Applications[0].toString());
                Logger.d(TAG + "serverResponse = " + serverResponse.toString());

				Logger.d(TAG + "Ignite is not the latest version....");
				Logger.d(TAG + "Storing new heartbeat interval after validate ignite");
				HeartbeatUtils.INSTANCE.storeHeartbeatInfo(serverResponse.ReturnAfter);
				dbHelper.reportGlobalEvent(640);
				Ignite.getDefaultController().getEventManager().sendEvent(609113);
				// Requires at least one entry in Applications; the exception carries it to the
				// download subclass.
				throw new StateWorkerException.IgniteOutdatedException(serverResponse.Applications[0]);

			default:
				throw new StateWorkerException(1, null);
		}
	}

	/**
	 * Returns null until checkVersion has stored a response.
	 */
	public ServerResponse getServerResponse() {
		return serverResponse;
	}

	@Override
	public Object run() {
		checkVersion();
		return null;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}
}
