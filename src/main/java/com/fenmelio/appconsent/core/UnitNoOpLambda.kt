/*
 * A no-argument callback that does nothing when it is invoked.
 */
package com.fenmelio.appconsent.core

private val unitNoOp: () -> Unit = { }
