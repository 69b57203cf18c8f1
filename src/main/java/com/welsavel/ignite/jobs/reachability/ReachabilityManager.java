/*
 * Maps the active network to NETWORK_* bit flags. The legacy NetworkInfo type picks Wi-Fi,
 * Ethernet, a mobile generation from the subtype, or the restricted type. NetworkCapabilities then
 * add the not-metered bit or replace the whole type with restricted. The single process-wide
 * instance registers one default-network callback the first time a listener is added, and forwards
 * each available, lost or capability event to all listeners with a freshly computed type. The
 * allowed-network methods turn the configuration into the same flags, so a type can be tested
 * against an allowed set with a bitwise and.
 */
package com.welsavel.ignite.jobs.reachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.VisibleForTesting;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network as the engine sees it: which kind of network is active (as a set of the
 * NETWORK_* flags), whether it roams, and which kinds the configuration allows. Listeners hear of
 * every change of the default network.
 */
public class ReachabilityManager {

    private static final String TAG = "[" + ReachabilityManager.class.getSimpleName() + "] ";

    /**
     * Each value is a single bit, so a generation can be combined with NETWORK_NOT_METERED. For
     * example, unmetered 4G is 64|128 = 192.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_ETHERNET = 2;
    public static final int NETWORK_MOBILE_2G = 16;
    public static final int NETWORK_MOBILE_3G = 32;
    public static final int NETWORK_MOBILE_4G = 64;
    /** Added to a mobile network the carrier does not meter. */
    public static final int NETWORK_NOT_METERED = 128;
    /** A network that only serves the carrier's restricted APN. */
    public static final int NETWORK_RESTRICTED = 256;
    public static final int NETWORK_MOBILE_5G = 512;

    public static final int NETWORK_MOBILE_ANY = NETWORK_MOBILE_2G | NETWORK_MOBILE_3G | NETWORK_MOBILE_4G | NETWORK_MOBILE_5G;
    public static final int ALL_NETWORK_FLAGS = NETWORK_WIFI | NETWORK_ETHERNET | NETWORK_MOBILE_ANY
            | NETWORK_NOT_METERED | NETWORK_RESTRICTED;

    /**
     * Hears that the active network may have changed.
     */
    public interface ReachabilityCallback {
        void onReachabilityChanged(int activeNetworkType);
    }

    /**
     * The singleton is guarded by the class lock that getInstance and release take.
     */
    private static ReachabilityManager instance;

    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * The copy-on-write list lets notifyChanged iterate on the connectivity callback thread while
     * listeners are added or removed elsewhere, without a lock.
     */
    private final List<ReachabilityCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside the synchronized startListening. It is set only after
     * registration succeeds, so a failed registration is tried again on the next registerCallback.
     */
    private boolean listening;

    public static synchronized ReachabilityManager getInstance(Context context) {
        if (instance == null) {
            // Before the first instance exists, a null context yields null. After that, the
            // context argument is ignored.
            if (context == null) {
                return null;
            }
            instance = new ReachabilityManager(context);
        }
        return instance;
    }

    /**
     * Forgets the instance (and its listeners), as the end of the process would.
     */
    @VisibleForTesting
    public static synchronized void release() {
        instance = null;
    }

    private ReachabilityManager(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold a shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerCallback(ReachabilityCallback callback) {
        // A listener already in the list is not added twice. A null callback is not added, but
        // listening still starts.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        startListening();
    }

    public void removeCallback(ReachabilityCallback callback) {
        // Removing the last listener does not unregister the system callback; later events just
        // reach nobody.
        callbacks.remove(callback);
    }

    private synchronized void startListening() {
        if (listening || connectivityManager == null) {
            return;
        }
        try {
            // One anonymous callback is registered for the lifetime of the instance, and release
            // does not unregister it.
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyChanged();
                }

                @Override
                public void onLost(Network network) {
                    notifyChanged();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    // Every capability change notifies listeners, so they can receive the same
                    // type several times in a row.
                    notifyChanged();
                }
            });
            listening = true;
        } catch (Exception e) {
            // Any failure is only logged, and listening stays false.
            Logger.e(TAG + "cannot listen to network changes", e);
        }
    }

    /**
     * Tells the listeners the current network type; also called when the change is learnt in
     * another way (e.g. a connectivity broadcast).
     */
    public void notifyChanged() {
        // The type is computed once per notification, so all listeners see the same value.
        int type = getActiveNetworkType();
        for (ReachabilityCallback callback : callbacks) {
            // A listener that throws is logged and skipped, so the rest are still notified.
            try {
                callback.onReachabilityChanged(type);
            } catch (Exception e) {
                Logger.e(TAG + "callback failed", e);
            }
        }
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isRoaming() {
        NetworkInfo info = activeNetworkInfo();
        // The NetworkInfo roaming flag is checked first. Otherwise the telephony roaming state
        // counts only when the active network is the plain mobile type.
        if (info != null && info.isRoaming()) {
            return true;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && telephony != null && telephony.isNetworkRoaming();
        } catch (SecurityException e) {
            // Without permission to read the telephony state, the network counts as not roaming.
            return false;
        }
    }

    /**
     * @return the NETWORK_* flags of the active network, {@link #NETWORK_NONE} without one
     */
    public int getActiveNetworkType() {
        NetworkInfo info = activeNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        int type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = NETWORK_WIFI;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = NETWORK_ETHERNET;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            // DUN and HIPRI connections are treated as ordinary mobile data with a generation.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                type = mobileGeneration(info.getSubtype());
                // The not-metered bit is only added for mobile types; Wi-Fi and Ethernet never
                // carry it.
                NetworkCapabilities capabilities = activeCapabilities();
                if (capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                    type |= NETWORK_NOT_METERED;
                }
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                // MMS and SUPL connections only reach carrier services, so they get no generation.
                type = NETWORK_RESTRICTED;
                break;
            default:
                // Other legacy types, such as Bluetooth or VPN, report NETWORK_NONE even when
                // connected.
                return NETWORK_NONE;
        }
        NetworkCapabilities capabilities = activeCapabilities();
        // A cellular network without the not-restricted capability is replaced by the restricted
        // type, dropping the generation and not-metered bits. For example, 192 becomes 256.
        if (capabilities != null && type != NETWORK_RESTRICTED
                && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            type = NETWORK_RESTRICTED;
        }
        return type;
    }

    /**
     * @return the network types the configuration allows: Wi-Fi and Ethernet always; mobile
     * networks (4G and later, or all with allMobileNetworksAllowed) unless wifiOnly; the restricted
     * carrier network when restrictedNetworkAllowed
     */
    public int getGlobalAllowedNetworks() {
        // Wi-Fi and Ethernet are allowed in every branch.
        int allowed = NETWORK_WIFI | NETWORK_ETHERNET;
        IgniteConfig config = Ignite.isInitialized() ? Ignite.getDefaultController().getIgniteConfig() : null;
        if (config == null) {
            // With no engine or configuration, every type except restricted is allowed:
            // 1|2|16|32|64|128|512 = 755.
            return allowed | NETWORK_MOBILE_ANY | NETWORK_NOT_METERED;
        }
        if (!config.wifiOnly()) {
            allowed |= NETWORK_MOBILE_4G | NETWORK_MOBILE_5G | NETWORK_NOT_METERED;
            // lteOnly overrides allMobileNetworksAllowed, so 2G and 3G stay excluded whenever it
            // is set.
            if (config.allMobileNetworksAllowed() && !config.lteOnly()) {
                allowed |= NETWORK_MOBILE_2G | NETWORK_MOBILE_3G;
            }
            // Restricted networks can only be allowed when wifiOnly is off.
            if (config.restrictedNetworkAllowed()) {
                allowed |= NETWORK_RESTRICTED;
            }
        }
        return allowed;
    }

    /**
     * @return the allowed network types for an app's network type from the backend ("WiFi" for
     * Wi-Fi only, anything else for every network the configuration allows)
     */
    public int getAllowedNetworksForNetworkType(String networkType) {
        int global = getGlobalAllowedNetworks();
        // Dropping hyphens and ignoring case makes "WiFi", "Wi-Fi" and "wifi" match. Ethernet is
        // kept in the mask, so with the default 755 the result is 3.
        if (networkType != null && networkType.replace("-", "").equalsIgnoreCase("wifi")) {
            return global & (NETWORK_WIFI | NETWORK_ETHERNET);
        }
        return global;
    }

    private NetworkInfo activeNetworkInfo() {
        try {
            // With no ConnectivityManager, or without permission, there is no active network, so
            // every query reports none or false.
            return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Logger.e(TAG + "no permission to read the network state", e);
            return null;
        }
    }

    private NetworkCapabilities activeCapabilities() {
        try {
            // These are the capabilities of the current default network, or null when there is
            // none or permission is missing.
            Network network = connectivityManager == null ? null : connectivityManager.getActiveNetwork();
            return network == null ? null : connectivityManager.getNetworkCapabilities(network);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Only the listed subtypes map to 2G, 3G or 5G. LTE, unknown and any unlisted subtype fall to
     * 4G, which is allowed whenever mobile data is.
     */
    private static int mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_MOBILE_5G;
            default:
                return NETWORK_MOBILE_4G;
        }
    }
}
