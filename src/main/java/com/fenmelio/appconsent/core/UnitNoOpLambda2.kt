/*
 * Callback taking no arguments whose body is empty, returning Unit.
 */
package com.fenmelio.appconsent.core

private val unitNoOp: () -> Unit = { }
