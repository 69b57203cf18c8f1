/*
 * A Notice callback that ignores its argument and does nothing.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice

internal val noticeNoOp: (Notice) -> Unit = { _ -> }
