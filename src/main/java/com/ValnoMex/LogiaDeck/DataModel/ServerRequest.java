/*
 * Collects, at construction, the app's package and version, the build and locale of the device, a
 * fresh request GUID and timestamp and, when a DeviceInfo is given, its advertising id, MCC/MNC
 * and raw IMEI, IMSI and MDN. The public IMEI, IMSI and MDN stay null until applyIdentifiers runs,
 * so it has to be called before the object is serialised. applyDeviceSpec attaches the device spec
 * when the caller has one.
 */
package com.ValnoMex.LogiaDeck.DataModel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.welsavel.ignite.deviceinfo.DeviceInfo;
import com.welsavel.ignite.packagemanagement.devicespec.DeviceSpec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device description sent to the backend, serialised with Gson. The raw identifiers are kept in
 * protected fields, which the Gson of the callers leaves out; AppDataHandler.setRawValues copies
 * them, raw or hashed, into the public ones.
 */
public class ServerRequest {
    public String PackageName;
    public String VersionCode;
    public String VersionName;
    public String DeviceManufacturer;
    public String DeviceModel;
    public String DeviceOS;
    public String DeviceAPI;
    public String LanguageIsoCode;
    public String AdvertisingId;
    public String MCCMNC;
    public String RequestGuid;
    public long TimeStamp;
    public String IMEI;
    public String IMSI;
    public String MDN;
    public DeviceSpec deviceSpec;

    protected String rawImei;
    protected String rawImsi;
    protected String rawMdn;

    public ServerRequest(Context context, DeviceInfo deviceInfo) {
        PackageName = context.getPackageName();
        try {
            // Flag 0 asks for no extra package data; only the version code and name are read.
            PackageInfo info = context.getPackageManager().getPackageInfo(PackageName, 0);
            VersionCode = String.valueOf(info.getLongVersionCode());
            VersionName = info.versionName;
        } catch (Exception e) {
            VersionCode = null;
        }
        DeviceManufacturer = Build.MANUFACTURER;
        DeviceModel = Build.MODEL;
        DeviceOS = Build.VERSION.RELEASE;
        DeviceAPI = String.valueOf(Build.VERSION.SDK_INT);
        LanguageIsoCode = Locale.getDefault().getLanguage();
        // Each instance gets its own random GUID and creation time, so one object stands for one
        // request.
        RequestGuid = UUID.randomUUID().toString();
        TimeStamp = System.currentTimeMillis();
        // Without a DeviceInfo the advertising id, MCC/MNC and all three raw identifiers stay
        // null.
        if (deviceInfo != null) {
            AdvertisingId = deviceInfo.getAdvertisingId();
            MCCMNC = deviceInfo.getDefaultDataMccMnc();
            rawImei = deviceInfo.getIMEI();
            rawImsi = deviceInfo.getIMSI(false);
            rawMdn = deviceInfo.getMdn();
        }
    }

    public void applyDeviceSpec(DeviceSpec deviceSpec) {
        this.deviceSpec = deviceSpec;
    }

    /**
     * Fills IMEI, IMSI and MDN from the raw identifiers; with deIdentify each one not named in
     * keepRaw is replaced by its SHA-256 hex hash.
     */
    public void applyIdentifiers(boolean deIdentify, List<String> keepRaw) {
        IMEI = identifier("IMEI", rawImei, deIdentify, keepRaw);
        IMSI = identifier("IMSI", rawImsi, deIdentify, keepRaw);
        MDN = identifier("MDN", rawMdn, deIdentify, keepRaw);
    }

    private static String identifier(String name, String value, boolean deIdentify, List<String> keepRaw) {
        // A null identifier stays null, and without deIdentify every value passes raw. Otherwise
        // keepRaw is matched by exact, case-sensitive name. For example, deIdentify true with
        // keepRaw ["MDN"] hashes IMEI and IMSI but keeps MDN raw, while a null keepRaw hashes all
        // three.
        if (value == null || !deIdentify || (keepRaw != null && keepRaw.contains(name))) {
            return value;
        }
        return sha256Hex(value);
    }

    static String sha256Hex(String value) {
        try {
            // Hashes the UTF-8 bytes, so the same identifier always maps to the same 32-byte
            // digest.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints each byte, negative ones included, as two lowercase hex digits,
                // giving 64 characters in all; Locale.ROOT keeps the digits ASCII whatever the
                // device locale.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this path is not
            // expected; if it happens it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
