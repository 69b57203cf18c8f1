/*
 * Holds a single mutable flag, false unless set; any holder of this instance sees changes.
 */
package com.welsavel.ignite.deviceinfo

/** Which identifiers DeviceInfoMasked hides. */
class DeviceInfoMaskingOptions(private var maskImei: Boolean = false) {

    fun maskIMEI(): Boolean = maskImei

    fun setMaskIMEI(mask: Boolean) {
        maskImei = mask
    }
}
