/*
 * Base for background steps whose work is implemented in run. start runs it on a new thread and
 * posts onStart and onEnd to the given handler, with onEnd receiving the exception or null.
 * startSynchronized runs it on the calling thread and returns the exception instead. In both paths
 * a non-null result goes to resultCallback when one is set.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;
import android.os.Handler;

public abstract class StateWorker {
	private Context        context;
	private Callback       callback;
	private ResultCallback resultCallback;

	public StateWorker(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public Context getContext() {
		return context;
	}

	public final void postEnd(Handler mainThreadHandler, final Exception e) {
		if (callback != null) {
			mainThreadHandler.post(
				new Runnable() {
					public void run() {
						callback.onEnd(e);
					}
				});
		}
	}

	public final void postStart(Handler handle) {
		if (callback != null) {
			handle.post(
				new Runnable() {
					public void run() {
						callback.onStart();
					}
				});
		}
	}

	/**
	 * A null handler is rejected before any thread starts, since both callbacks are posted through
	 * it.
	 */
	public void start(final Handler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("handler cannot be null");
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Object runResult;
				try {
					// onStart is posted before run begins, so on the handler's thread it is queued
					// ahead of onEnd.
					postStart(handler);
					runResult = StateWorker.this.run();
					if (runResult != null && resultCallback != null) {
						resultCallback.onResult(runResult);
					}
					postEnd(handler, null);
				} catch (Exception exception) {
					// Any Exception from run or from onResult ends up in onEnd; Errors are not
					// caught here.
					postEnd(handler, exception);
				}
			}
		});

		thread.start();
	}

	/**
	 * Returns null on success; failures are returned rather than thrown.
	 */
	public Exception startSynchronized() {
		Exception exception = null;
		Object runResult;
		try {
			runResult = run();
			if (runResult != null && resultCallback != null) {
				resultCallback.onResult(runResult);
			}
		} catch (Exception ex) {
			exception = ex;
		}
		return exception;
	}

	public abstract Object run();

	public interface Callback {
		void onEnd(Exception e);

		void onStart();
	}

	public interface ResultCallback {
		void onResult(Object runResult);
	}
}
