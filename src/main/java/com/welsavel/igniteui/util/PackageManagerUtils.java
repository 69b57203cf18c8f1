package com.welsavel.igniteui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.welsavel.ignite.logger.Logger;

import java.util.List;

/**
 * Enables and disables the app's own components (the launcher loading screen and the after-wizard
 * screen are switched on and off at run time) and looks for other apps that carry the engine.
 */
public class PackageManagerUtils {

    private static final String TAG = "[PackageManagerUtils] ";
    /** Package of the engine's classes; an app whose services come from it embeds the Ignite SDK. */
    private static final String ENGINE_PACKAGE_PREFIX = "com.welsavel.ignite.";

    private final Context context;

    public PackageManagerUtils(Context context) {
        this.context = context;
    }

    public void setComponentState(String packageName, String className, int state) {
        Logger.d(TAG + "setComponentState " + className + " -> " + state);
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(packageName, className), state, PackageManager.DONT_KILL_APP);
    }

    /**
     * The state set at run time, or, when none was set, the enabled flag the manifest gives the
     * component. A component that does not exist is not enabled.
     */
    public boolean isComponentEnabled(String packageName, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(packageName, className);
        int state;
        try {
            state = packageManager.getComponentEnabledSetting(componentName);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return false;
        }
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                            | PackageManager.MATCH_DISABLED_COMPONENTS);
            ComponentInfo[][] groups = {info.activities, info.services, info.receivers, info.providers};
            for (ComponentInfo[] group : groups) {
                if (group == null) continue;
                for (ComponentInfo component : group) {
                    if (className.equals(component.name)) {
                        return component.enabled;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG + "isComponentEnabled: no package " + packageName);
        }
        return false;
    }

    /**
     * True when another installed app carries the engine as the Ignite SDK (declares a service of
     * the engine's package).
     */
    public boolean isIgniteSdkInstalled() {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_SERVICES);
        for (PackageInfo info : packages) {
            if (context.getPackageName().equals(info.packageName) || info.services == null) {
                continue;
            }
            for (ServiceInfo service : info.services) {
                if (service.name != null && service.name.startsWith(ENGINE_PACKAGE_PREFIX)) {
                    return true;
                }
            }
        }
        return false;
    }
}
