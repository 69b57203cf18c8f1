package com.welsavel.igniteui.fota;

import android.content.Context;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;

/**
 * The Opt-In FOTA state of the user and the device, in the secure store "keyOptInFotaSharedPref":
 * the user's answer to the dynamic (silent) delivery offer and the process that gave it, the
 * opt-out-forever and skip-next choices, the firmware fingerprint last seen and whether its update
 * was a major one, when the last Opt-In FOTA offer happened and when the device last booted.
 */
public class OptInFotaStorageUtils {

    static final String STORE_NAME = "keyOptInFotaSharedPref";
    static final String KEY_DYNAMIC_USER_ACCEPTANCE = "optInFotaDynamicUserAcceptance";
    static final String KEY_DYNAMIC_USER_ACCEPTANCE_PID = "optInFotaDynamicUserAcceptancePid";
    static final String KEY_OPT_OUT_FOREVER = "optInFotaOptOutForever";
    static final String KEY_SKIP_NEXT_FOTA = "optInFotaSkipNextFota";
    static final String KEY_TIME_OF_LAST_FOTA = "optInFotaTimeOfLastFota";
    static final String KEY_BOOT_COMPLETED_TIME = "optInFotaBootCompletedTime";
    static final String KEY_FIRMWARE_FINGERPRINT = "optInFotaFirmwareFingerprint";
    static final String KEY_FIRMWARE_SDK = "optInFotaFirmwareSdk";
    static final String KEY_MAJOR_FIRMWARE_UPDATE = "optInFotaMajorFirmwareUpdate";

    private final IgniteStorage storage;

    public OptInFotaStorageUtils() {
        this(IgniteCommons.getInstance().getContext());
    }

    public OptInFotaStorageUtils(Context context) {
        this.storage = new IgniteSecureStorage(context, STORE_NAME);
    }

    /** Whether the user ever answered the dynamic delivery offer. */
    public Boolean containsDynamicUserAcceptance() {
        return storage.contains(KEY_DYNAMIC_USER_ACCEPTANCE);
    }

    public boolean getOptInFotaDynamicUserAcceptance() {
        return storage.getBoolean(KEY_DYNAMIC_USER_ACCEPTANCE, false);
    }

    public void setOptInFotaDynamicUserAcceptance(boolean accepted) {
        storage.set(KEY_DYNAMIC_USER_ACCEPTANCE, accepted);
    }

    /** The process that stored the answer, -1 when none did. */
    public int getOptInFotaDynamicUserAcceptancePid() {
        return storage.getInt(KEY_DYNAMIC_USER_ACCEPTANCE_PID, -1);
    }

    public void setOptInFotaDynamicUserAcceptancePid(int pid) {
        storage.set(KEY_DYNAMIC_USER_ACCEPTANCE_PID, pid);
    }

    public boolean getOptInFotaOptOutForever() {
        return storage.getBoolean(KEY_OPT_OUT_FOREVER, false);
    }

    public void setOptInFotaOptOutForever(boolean optOutForever) {
        storage.set(KEY_OPT_OUT_FOREVER, optOutForever);
    }

    public void setOptInFotaSkipNextFota(boolean skip) {
        storage.set(KEY_SKIP_NEXT_FOTA, skip);
    }

    /** One-shot: reading the skip-next choice also clears it, so it skips exactly one offer. */
    public boolean getAndClearOptInFotaSkipNextFota() {
        boolean skip = storage.getBoolean(KEY_SKIP_NEXT_FOTA, false);
        storage.set(KEY_SKIP_NEXT_FOTA, false);
        return skip;
    }

    /** When the last offer happened (epoch ms), -1 when never or cleared. */
    public long getOptInFotaTimeOfLastFota() {
        return storage.getLong(KEY_TIME_OF_LAST_FOTA, -1L);
    }

    public void setOptInFotaTimeOfLastFota(long timeMillis) {
        storage.set(KEY_TIME_OF_LAST_FOTA, timeMillis);
    }

    /** When the device last finished booting (epoch ms), -1 when not recorded. */
    public long getOptInFotaBootCompletedTime() {
        return storage.getLong(KEY_BOOT_COMPLETED_TIME, -1L);
    }

    public void setOptInFotaBootCompletedTime(long timeMillis) {
        storage.set(KEY_BOOT_COMPLETED_TIME, timeMillis);
    }

    public String getOptInFotaFirmwareFingerprint() {
        return storage.getString(KEY_FIRMWARE_FINGERPRINT, "");
    }

    public int getOptInFotaFirmwareSdk() {
        return storage.getInt(KEY_FIRMWARE_SDK, -1);
    }

    /** Remembers the firmware now running. */
    public void setOptInFotaFirmware(String fingerprint, int sdk) {
        storage.set(KEY_FIRMWARE_FINGERPRINT, fingerprint);
        storage.set(KEY_FIRMWARE_SDK, sdk);
    }

    /** Whether the last firmware update changed the Android version. */
    public boolean getOptInFotaMajorFirmwareUpdate() {
        return storage.getBoolean(KEY_MAJOR_FIRMWARE_UPDATE, false);
    }

    public void setOptInFotaMajorFirmwareUpdate(boolean major) {
        storage.set(KEY_MAJOR_FIRMWARE_UPDATE, major);
    }
}
