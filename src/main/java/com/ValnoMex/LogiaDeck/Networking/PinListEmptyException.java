package com.ValnoMex.LogiaDeck.Networking;

/**
 * Thrown when a new SSL pin set is null or empty, so pinning never runs without pins.
 */
public class PinListEmptyException extends Exception {
    public PinListEmptyException() {
        super("SSL pin list is empty");
    }
}
