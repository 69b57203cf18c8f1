/*
 * A RemoteTheme callback that ignores its argument and does nothing.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme

private val remoteThemeNoOp: (RemoteTheme) -> Unit = { _ -> }
