package com.fenmelio.appconsentv3.ui.util

import android.app.Activity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat

/** The view of the activity's layout with this id; fails when the layout has none. */
internal fun <T : View> Activity.view(id: Int): T = ActivityCompat.requireViewById(this, id)

/** The view under this one with this id; fails when there is none. */
internal fun <T : View> View.view(id: Int): T = ViewCompat.requireViewById(this, id)
