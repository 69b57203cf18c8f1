package com.welsavel.ignite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welsavel.ignite.logger.Logger;

/**
 * Keeps the engine's process running while it has work: a started service without a binding.
 * Starting it from the background needs the app to be privileged (a system app), as the engine
 * is on the devices it ships with.
 */
public class IgniteService extends Service {

    private static final String TAG = "[IgniteService] ";
    private static volatile boolean running;

    public static void startIgniteService(Context context) {
        context.startService(new Intent(context, IgniteService.class));
    }

    public static void stopIgniteService(Context context) {
        context.stopService(new Intent(context, IgniteService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        Logger.d(TAG + "created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG + "started (" + startId + ")");
        // Restarted by the system after the process was killed, so the engine comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        Logger.d(TAG + "destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
