package com.fenmelio.appconsent.core

/**
 * Default for optional no-argument callbacks; invoking it does nothing.
 */
internal val unitNoOp: () -> Unit = { }
