package com.welsavel.igniteui.odfe

/**
 * Enumerates ODFE versions V1 and V2, plus a NONE value.
 */
enum class OdfeVersion {
    V1,
    V2,
    NONE;
}
