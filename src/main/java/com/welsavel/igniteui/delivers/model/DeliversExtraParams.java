/*
 * Collects request parameters as string key/value pairs in a HashMap held by the nested Builder.
 * Callers fill the map through the chaining setters, or in one step from a DeviceInfo via
 * setDeviceInfoData. They can optionally add a stored DTID or an STI flow value, then call build
 * to get the map. Every getter reads through getParam, so a key that was never set reads back as
 * an empty string rather than null. Keys are the public static EXTRA_PARAM_ constants, and each
 * single-field setter writes under one of them.
 */
package com.welsavel.igniteui.delivers.model;

import android.text.TextUtils;

import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.deviceinfo.DeviceInfo;
import com.welsavel.ignite.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeliversExtraParams {

    public static class Builder {

        /**
         * Prefix for log lines, taken from the simple class name, so it reads "[Builder]".
         */
        public static String TAG = "[" + Builder.class.getSimpleName() + "]";

        public static String EXTRA_PARAM_ADVERTISING_ID = "aaid";
        public static String EXTRA_PARAM_DENSITY = "density";
        public static String EXTRA_PARAM_DEVICE_MANUFACTURER = "deviceManufacturer";
        public static String EXTRA_PARAM_DEVICE_MODEL = "deviceModel";
        public static String EXTRA_PARAM_FLOW = "flow";
        public static String EXTRA_PARAM_STI_FLOW = "stiFlow";
        public static String EXTRA_PARAM_INCLUDE_DETAILS = "includeDetails";
        public static String EXTRA_PARAM_LIMIT_AD_TRACKING = "LimitAdTracking";
        public static String EXTRA_PARAM_LOCALE = "acceptLanguageHeader";
        public static String EXTRA_PARAM_MCC_MNC = "mccmnc";
        public static String EXTRA_PARAM_SUPPORTS_CLICKLESS = "ClicklessSupported";
        public static String EXTRA_PARAM_DTID = "dtid";
        public static String EXTRA_PARAM_REQ_ID = "reqId";

        /**
         * Backing map. build hands out this same instance, so puts made after build also show up
         * in the map already returned.
         */
        public Map<String, String> params;

        public Builder() {
            this.params = new HashMap<>();
        }

        /**
         * Returns "" when the map is null or the key is absent. A key stored with a null value
         * still counts as present, so in that case null is returned.
         */
        public final String getParam(String key) {
            return (params != null && params.containsKey(key)) ? params.get(key) : "";
        }

        /**
         * A later put with the same key overwrites the earlier value. Returns this so that setters
         * can be chained.
         */
        public final Builder putParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return params;
        }

        public String getAdvertisingId() {
            return getParam(EXTRA_PARAM_ADVERTISING_ID);
        }

        public String getDTID() {
            return getParam(EXTRA_PARAM_DTID);
        }

        public String getDensity() {
            return getParam(EXTRA_PARAM_DENSITY);
        }

        public String getDeviceManufacturer() {
            return getParam(EXTRA_PARAM_DEVICE_MANUFACTURER);
        }

        public String getDeviceModel() {
            return getParam(EXTRA_PARAM_DEVICE_MODEL);
        }

        public String getFlow() {
            return getParam(EXTRA_PARAM_FLOW);
        }

        public String getIncludeDetails() {
            return getParam(EXTRA_PARAM_INCLUDE_DETAILS);
        }

        public String getLimitAdTracking() {
            return getParam(EXTRA_PARAM_LIMIT_AD_TRACKING);
        }

        public String getMccMnc() {
            return getParam(EXTRA_PARAM_MCC_MNC);
        }

        public String getReqId() {
            return getParam(EXTRA_PARAM_REQ_ID);
        }

        public String getStiFlow() {
            return getParam(EXTRA_PARAM_STI_FLOW);
        }

        public String getSupportClickless() {
            return getParam(EXTRA_PARAM_SUPPORTS_CLICKLESS);
        }

        public Builder setAdvertisingId(String advertisingId) {
            return putParam(EXTRA_PARAM_ADVERTISING_ID, advertisingId);
        }

        public Builder setDTID(String dtId) {
            return putParam(EXTRA_PARAM_DTID, dtId);
        }

        public Builder setDensity(String density) {
            return putParam(EXTRA_PARAM_DENSITY, density);
        }

        /**
         * Copies device fields into the map. The advertising id is written even when it is null.
         * The limit-ad-tracking flag is written only when the device reports one, as "true" or
         * "false"; otherwise its key stays unset.
         */
        public Builder setDeviceInfoData(DeviceInfo deviceInfo) {
            setAdvertisingId(deviceInfo.getAdvertisingId());

            if (deviceInfo.isLimitAdTracking() != null) {
                setLimitAdTracking(String.valueOf(deviceInfo.isLimitAdTracking()));
            }

            // Flow is fixed to "delivers" and includeDetails to "true" here, overwriting any
            // values set earlier.
            setDensity(deviceInfo.getDeviceScreenDensity())
                    .setDeviceManufacturer(deviceInfo.getDeviceManufacturer())
                    .setDeviceModel(deviceInfo.getDeviceModel())
                    .setFlow("delivers")
                    .setMccMnc(deviceInfo.getIgniteMccMnc().getMccMnc())
                    .setIncludeDetails(true);

            // Only the first locale is used, stored under acceptLanguageHeader as a language tag;
            // for example, Locale.US gives "en-US". With a null or empty list the key is not
            // written.
            List<Locale> locales = deviceInfo.getDefaultLocale();
            if (locales != null && locales.size() > 0) {
                setLocale(locales.get(0).toLanguageTag());
            }

            return this;
        }

        public Builder setDeviceManufacturer(String deviceManufacturer) {
            return putParam(EXTRA_PARAM_DEVICE_MANUFACTURER, deviceManufacturer);
        }

        public Builder setDeviceModel(String deviceModel) {
            return putParam(EXTRA_PARAM_DEVICE_MODEL, deviceModel);
        }

        /**
         * Adds the DTID stored under the preference key keyRegisteredDtid. If the controller is
         * null, or the stored value is null or empty, it logs and leaves the map unchanged.
         */
        public Builder setDtIdIfItisNotEmpty(IgniteController controller) {
            if (controller == null) {
                Logger.d(TAG + "setDtIdIfItisNotEmpty: IgniteController is null");
                return this;
            }
            String dtId = controller.getPreferences().getString("keyRegisteredDtid");
            if (TextUtils.isEmpty(dtId)) {
                Logger.d(TAG + "setDtIdIfItisNotEmpty: DTID returned is null or empty");
                return this;
            }

            return setDTID(dtId);
        }

        public Builder setFlow(String flow) {
            return putParam(EXTRA_PARAM_FLOW, flow);
        }

        /**
         * Delegates to setSupportClickless, so both names write the ClicklessSupported key.
         */
        public Builder setIfSupportsClickless(String supportsClickless) {
            return setSupportClickless(supportsClickless);
        }

        /**
         * Stored as text, so true becomes "true".
         */
        public Builder setIncludeDetails(boolean value) {
            return putParam(EXTRA_PARAM_INCLUDE_DETAILS, String.valueOf(value));
        }

        public Builder setLimitAdTracking(String limitAdTracking) {
            return putParam(EXTRA_PARAM_LIMIT_AD_TRACKING, limitAdTracking);
        }

        public Builder setLocale(String locale) {
            return putParam(EXTRA_PARAM_LOCALE, locale);
        }

        public Builder setMccMnc(String mccMnc) {
            return putParam(EXTRA_PARAM_MCC_MNC, mccMnc);
        }

        public Builder setReqId(String reqId) {
            return putParam(EXTRA_PARAM_REQ_ID, reqId);
        }

        public Builder setStiFlow(String sti) {
            return putParam(EXTRA_PARAM_STI_FLOW, sti);
        }

        /**
         * Writes stiFlow as "MMP" unless tsti equals "true", ignoring case. For example, "TRUE"
         * leaves the map unchanged, while null, "", "false" or "yes" all set it.
         */
        public Builder setStiFlowIfTStiEmptyOrFalse(String tsti) {
            if (TextUtils.isEmpty(tsti) || !tsti.equalsIgnoreCase(String.valueOf(true))) {
                return setStiFlow("MMP");
            }
            return this;
        }

        public Builder setSupportClickless(String supportClickless) {
            return putParam(EXTRA_PARAM_SUPPORTS_CLICKLESS, supportClickless);
        }

    }

}
