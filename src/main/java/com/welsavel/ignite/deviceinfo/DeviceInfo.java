package com.welsavel.ignite.deviceinfo;

import com.welsavel.ignite.packagemanagement.devicespec.DeviceSpec;

import java.util.List;
import java.util.Locale;

/**
 * What the engine reports about the device in its requests. Values that can't be read are null.
 */
public interface DeviceInfo extends DeviceInfoSupplier {

    String getAdvertisingId();

    /** Whether the user limited ad tracking; null when unknown. */
    Boolean isLimitAdTracking();

    String getIpAddress();

    /** MCC+MNC of the default data SIM, for example "310260". */
    String getDefaultDataMccMnc();

    /** The screen density as a DisplayMetrics density name, for example "xxhdpi". */
    String getDeviceScreenDensity();

    String getDeviceManufacturer();

    String getDeviceModel();

    /** The SDK level, for example "35". */
    String getDeviceOSNumber();

    /** The Android release, for example "15". */
    String getDeviceOSVersion();

    String getDeviceCscCountryCode();

    String getDeviceOpenCsc();

    CountryCodeSourceValues getCountryCodeSourceValues();

    boolean isDeviceProvisioned();

    DeviceSpec getDeviceSpec();

    String getIMEI();

    /**
     * The subscriber id of the default data SIM. With forceReal false the configured hard IMSI
     * (config forceImsi/hardImsi) is given instead, when there is one.
     */
    String getIMSI(boolean forceReal);

    /** The phone number of the default data SIM. */
    String getMdn();

    /** The number of SIM slots, as text. */
    String getSimSlots();

    List<Locale> getDefaultLocale();

    /** True when reading the SIM data needs READ_PHONE_STATE on this device. */
    boolean isRequiresReadPhoneStatePermission();
}
