package com.welsavel.igniteui.variant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;

/**
 * The build variant's installer: a variant may name an installer agent app
 * (R.string.custom_installer_agent_package) through which the engine installs apps, with the
 * engine's installer type for it (R.string.custom_installer_type). The agent is used only when it
 * is installed on the device.
 */
public class VariantController {

    private static final String TAG = "[" + VariantController.class.getSimpleName() + "] ";

    private static VariantController instance;

    private final String agentPackage;
    private final String installerType;

    private VariantController(Context context) {
        agentPackage = context.getString(R.string.custom_installer_agent_package);
        installerType = context.getString(R.string.custom_installer_type);
    }

    public static synchronized VariantController getInstance(Context context) {
        if (instance == null) {
            instance = new VariantController(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean isCustomInstallerAgentPresent(Context context) {
        if (TextUtils.isEmpty(agentPackage)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(agentPackage, 0);
            Logger.d(TAG + "custom installer agent " + agentPackage + " is present");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG + "custom installer agent " + agentPackage + " is not installed");
            return false;
        }
    }

    public String getCustomInstallerType() {
        return installerType;
    }
}
