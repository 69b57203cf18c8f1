/*
 * Supplies the integration hooks for a device without vendor-specific handling. Apart from
 * getIgniteConstraintBehaviors, its overrides do nothing, only log, or return false. That method
 * picks the constraint behaviours from the IGNITE config first and then from the device type,
 * returning null when neither applies.
 */
package com.welsavel.igniteui.integration;

import android.app.Activity;
import android.content.Context;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteConstraintBehavior;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.startup.OemChannelIdConstraintBehavior;
import com.welsavel.igniteui.startup.TSSIgniteConstraintBehavior;
import com.welsavel.igniteui.util.ReadSystemPropertiesUtil;

import java.util.ArrayList;
import java.util.List;

public class IntegrationControllerImpl extends IntegrationControllerImplBase {
    /**
     * Set in the constructor. It hides the base class's static TAG, so this class's logs start
     * with "[IntegrationControllerImpl] ".
     */
    public String TAG;

    public IntegrationControllerImpl(Context context) {
        super(context);
        TAG = "[" + IntegrationControllerImpl.class.getSimpleName() + "] ";
    }

    @Override
    public void onLeavingWizard() {

    }

    @Override
    public void onFinishingWizard(boolean userIntimationFlag) {

    }

    @Override
    public void register() {

    }

    @Override
    public void unregister() {

    }

    @Override
    public List<IgniteConstraintBehavior> getIgniteConstraintBehaviors() {
        // The config flag wins: when it is set, only the OEM channel-id behaviour is returned and
        // the device-type check below never runs.
        if (Ignite.getDefaultController().getIgniteConfig().oemIdReadTimeEnabled()) {
            IgniteConstraintBehavior oemChannelIdConstraintBehavior = new OemChannelIdConstraintBehavior();
            List<IgniteConstraintBehavior> igniteConstraintBehaviors = new ArrayList<>();
            igniteConstraintBehaviors.add(oemChannelIdConstraintBehavior);
            return igniteConstraintBehaviors;
        }
        if (ReadSystemPropertiesUtil.isSamsungDevice()) {
            try {
                Logger.d(TAG + "Samsung device detected, adding tssConstraintBehavior");
                List<IgniteConstraintBehavior> igniteConstraintBehaviors = new ArrayList<>();
                // Only isByodOverride is initialised here, and it stays false; the other two get
                // their values from system properties next.
                boolean isTssSku, isSingleSkuActivated, isByodOverride = false;
                // Boolean.parseBoolean gives true only for "true" in any letter case; a missing
                // property (null) or any other text gives false.
                isTssSku = Boolean.parseBoolean(ReadSystemPropertiesUtil.readSystemProperty(SINGLE_SKU));
                isSingleSkuActivated = Boolean.parseBoolean(ReadSystemPropertiesUtil.readSystemProperty(SINGLE_SKU_ACTIVATED));
                Logger.d(TAG + "getIgniteConstraintBehaviors: Finished reading TSS vals. isTss = " + isTssSku + ", isSingleSkuActivated = " + isSingleSkuActivated);

                Logger.d(TAG + "This ignite is not Samsung variant so constraint check not required");
                igniteConstraintBehaviors.add(new TSSIgniteConstraintBehavior(isTssSku, isSingleSkuActivated, isByodOverride));
                return igniteConstraintBehaviors;
            } catch (Exception e) {
                Logger.d(TAG + "getIgniteConstraintBehaviors: TSS constraint not saved because of Exception", e);
                return null;
            }
        }
        Logger.d(TAG + "initIgniteConstraintBehaviors: No Implmentation here.");
        return null;
    }

    @Override
    public void setActivity(Activity vendorWizardContainer) {

    }

    @Override
    public void saveCSCValue() {
        Logger.d(TAG + "saveCscValue: No Implmentation here.");
    }

    @Override
    public boolean isValidByodOverride() {
        return false;
    }

    @Override
    public void sendError(String error) {

    }

    @Override
    public void resetError() {

    }

    @Override
    public boolean shouldShowSoftNavBar() {
        return false;
    }
}
