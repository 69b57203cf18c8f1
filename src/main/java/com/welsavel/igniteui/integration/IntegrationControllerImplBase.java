/*
 * Abstract base for integration controllers. It keeps the Context given to its constructor and
 * leaves every IntegrationController hook abstract for a subclass to supply. It also holds Android
 * system-property names and a log prefix as static constants.
 */
package com.welsavel.igniteui.integration;

import android.app.Activity;
import android.content.Context;

import com.welsavel.ignite.controller.IgniteConstraintBehavior;

import java.util.List;

public abstract class IntegrationControllerImplBase implements IntegrationController {
    public static final String TAG = "[" + IntegrationControllerImplBase.class.getSimpleName()+"] ";
    /**
     * System-property keys. Subclasses pass them to ReadSystemPropertiesUtil.readSystemProperty,
     * as IntegrationControllerImpl does with the two single-SKU keys.
     */
    public static final String SINGLE_SKU = "mdc.singlesku";
    public static final String SINGLE_SKU_ACTIVATED = "mdc.singlesku.activated";
    public static final String OPEN_CSC_KEY = "ro.csc.sales_code";
    public static final String CSC_COUNTRY_ISO_CODE_KEY = "ro.csc.countryiso_code";
    public static final String CSC_COUNTRY_CODE_KEY = "ro.csc.country_code";
    public static final String MDC_UNIFIED = "mdc.unified";
    public static final String ACTIVATED_ID = "ro.boot.activatedid";
    public static final String BOOT_CARRIER_ID = "ro.boot.carrierid";


    /**
     * Kept for subclasses; the constructor stores it as given, without a null check.
     */
    protected Context context;

    public IntegrationControllerImplBase(Context context) {
        this.context = context;
    }

    //region Functions that should be implemented by client.

    abstract public boolean shouldShowSoftNavBar();

    abstract public void onLeavingWizard();

    abstract public void onFinishingWizard(boolean userIntimationFlag);

    abstract public void register();

    abstract public void unregister();

    abstract public List<IgniteConstraintBehavior> getIgniteConstraintBehaviors();

    abstract public void setActivity(Activity context);

    abstract public void saveCSCValue();

    abstract public boolean isValidByodOverride();

    abstract public void sendError(String error);

    abstract public void resetError();

    //endregion
}
