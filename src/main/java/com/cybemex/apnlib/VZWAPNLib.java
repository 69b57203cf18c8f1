/*
 * Keeps one shared object that answers route and network calls with fixed values. The String
 * overloads of requestRouteToHost report the routeEnabled flag, while the other route and network
 * methods return false, 0, -1 or null without doing any work. Callers reach the object through
 * getInstance.
 */
package com.cybemex.apnlib;

import android.content.Context;
import android.net.Network;

import java.net.InetAddress;

public class VZWAPNLib {
    public static VZWAPNLib instance;
    /**
     * Only the String overloads of requestRouteToHost read this flag. Nothing in the class assigns
     * it, so it stays false unless a caller sets it.
     */
    public boolean routeEnabled = false;

    /**
     * brContext is ignored. The method returns the static instance field, created on first call.
     */
    public static VZWAPNLib getInstance(Context brContext) {
        if (instance == null) instance = new VZWAPNLib();
        return instance;
    }

    /**
     * The InetAddress overloads ignore routeEnabled and report false even when the flag is true.
     */
    public boolean requestRouteToHost(InetAddress hostAddress) {
        return false;
    }

    public int startUsingNetworkFeature(boolean shouldKeepConnectionAlive) {
        return 0;
    }

    public boolean requestRouteToHost(InetAddress hostAddress, boolean shouldKeepConnectionAlive) {
        return false;
    }

    public boolean requestRouteToHost(String hostAddress) {
        return routeEnabled;
    }

    public boolean requestRouteToHost(String hostAddress, boolean shouldKeepConnectionAlive) {
        return routeEnabled;
    }

    public int startUsingNetworkFeature() {
        return 0;
    }

    public Network getNetwork() {
        return null;
    }

    /**
     * This returns -1, while both startUsingNetworkFeature overloads return 0.
     */
    public int stopUsingNetworkFeature() {
        return -1;
    }

    public boolean isConnected() {
        return false;
    }
}
