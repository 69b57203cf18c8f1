/*
 * Turns a NETWORK_* bit set into names joined by '|' in a fixed order. For example, 129 = 1|128
 * gives "WIFI|NOT_METERED", and 0 gives "NONE".
 */
package com.welsavel.ignite.jobs.reachability;

/**
 * Names the network type flags of {@link ReachabilityManager} for the logs.
 */
public class NetworkTypeLogHelper {

    public static String getHumanReadableNetworkTypesFromFlags(int flags) {
        StringBuilder names = new StringBuilder();
        append(names, flags, ReachabilityManager.NETWORK_WIFI, "WIFI");
        append(names, flags, ReachabilityManager.NETWORK_ETHERNET, "ETHERNET");
        append(names, flags, ReachabilityManager.NETWORK_MOBILE_2G, "MOBILE_2G");
        append(names, flags, ReachabilityManager.NETWORK_MOBILE_3G, "MOBILE_3G");
        append(names, flags, ReachabilityManager.NETWORK_MOBILE_4G, "MOBILE_4G");
        append(names, flags, ReachabilityManager.NETWORK_NOT_METERED, "NOT_METERED");
        append(names, flags, ReachabilityManager.NETWORK_RESTRICTED, "RESTRICTED");
        append(names, flags, ReachabilityManager.NETWORK_MOBILE_5G, "MOBILE_5G");
        // Bits outside ALL_NETWORK_FLAGS are reported together as one entry with their combined
        // value. For example, 1025 gives "WIFI|UNKNOWN(1024)".
        int unknown = flags & ~ReachabilityManager.ALL_NETWORK_FLAGS;
        if (unknown != 0) {
            // Passing the unknown bits as both flags and flag makes the test in append pass.
            append(names, unknown, unknown, "UNKNOWN(" + unknown + ")");
        }
        return names.length() == 0 ? "NONE" : names.toString();
    }

    /**
     * Writes the separator only before the second and later names, so the result never starts with
     * '|'.
     */
    private static void append(StringBuilder names, int flags, int flag, String name) {
        if ((flags & flag) != 0) {
            if (names.length() > 0) {
                names.append('|');
            }
            names.append(name);
        }
    }
}
