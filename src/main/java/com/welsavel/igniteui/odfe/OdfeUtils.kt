/*
 * Holds shared constants: numeric application ids that the gate classes pass to notification calls
 * and task attributes, and ODFE v2 trigger-point names.
 */
package com.welsavel.igniteui.odfe

object OdfeUtils {
    const val APPLICATION_ID = 800201
    const val APPLICATION_ID_V2 = 800401
    const val APPLICATION_ID_V2_REMINDER = 800403
    const val APPLICATION_ID_V2_GMBA = 800404

    const val ODFE_V2_TRIGGER_POINT_SU = "su"
    const val ODFE_V2_TRIGGER_POINT_FOTA = "fota"
    const val ODFE_V2_TRIGGER_POINT_CONFIG = "config"
    const val ODFE_V2_TRIGGER_POINT_OOBE = "oobe"
}
