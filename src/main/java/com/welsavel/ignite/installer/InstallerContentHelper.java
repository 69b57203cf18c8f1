package com.welsavel.ignite.installer;

import android.content.Context;

/**
 * Holds the installer helper of the app (its subclass of {@link InstallerContentHelperImplBase}).
 */
public class InstallerContentHelper {

    private static InstallerContentHelperImplBase helper;
    private static Context context;

    public static synchronized void init(InstallerContentHelperImplBase installerHelper, Context appContext) {
        helper = installerHelper;
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * @return the helper given to {@link #init}, or a plain one if none was given
     */
    public static synchronized InstallerContentHelperImplBase getInstance() {
        if (helper == null) {
            helper = new InstallerContentHelperImplBase();
        }
        return helper;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
