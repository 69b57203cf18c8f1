package com.welsavel.igniteui.integration;

import android.app.Activity;
import android.content.Context;

import com.welsavel.ignite.controller.IgniteConstraintBehavior;

import java.util.List;

/**
 * The hooks the device's integration (the OEM's setup wizard, system properties) offers the app.
 * There is one per process ({@link #getInstance(Context)}); it is an {@link IntegrationControllerImpl}.
 */
public interface IntegrationController {

    static IntegrationController getInstance(Context context) {
        IntegrationController controller = InstanceHolder.instance;
        if (controller == null) {
            synchronized (InstanceHolder.class) {
                controller = InstanceHolder.instance;
                if (controller == null) {
                    Context appContext = context.getApplicationContext();
                    controller = new IntegrationControllerImpl(appContext != null ? appContext : context);
                    InstanceHolder.instance = controller;
                }
            }
        }
        return controller;
    }

    /**
     * Holds the process-wide controller of {@link #getInstance(Context)}.
     */
    final class InstanceHolder {
        static volatile IntegrationController instance;

        private InstanceHolder() {
        }
    }

    boolean shouldShowSoftNavBar();

    void onLeavingWizard();

    void onFinishingWizard(boolean userIntimationFlag);

    void register();

    void unregister();

    /**
     * The conditions under which the engine must hold back its work; null when none apply.
     */
    List<IgniteConstraintBehavior> getIgniteConstraintBehaviors();

    void setActivity(Activity vendorWizardContainer);

    void saveCSCValue();

    boolean isValidByodOverride();

    void sendError(String error);

    void resetError();
}
