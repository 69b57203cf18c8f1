/*
 * Restyles an AppCompat activity's action bar with the given colours. It sets a solid background,
 * replaces the built-in title with an inflated text view, and tints the AppCompat back arrow
 * before showing it as the up indicator. An activity without a support action bar is left as it
 * is.
 */
package com.fenmelio.appconsentv3.ui.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenmelio.appconsentv3.ui.R

/**
 * Gives the activity's action bar the theme colours: [actionBarColor] behind a single-line
 * [title] in [actionBarTextColor], and a back (up) button in [buttonBackgroundColor].
 */
fun setupCustomTitle(
    activity: AppCompatActivity,
    actionBarColor: Int,
    actionBarTextColor: Int,
    buttonBackgroundColor: Int,
    title: String
) {
    // An activity whose theme has no support action bar returns here and is left unchanged.
    val actionBar = activity.supportActionBar ?: return
    actionBar.setBackgroundDrawable(ColorDrawable(actionBarColor))
    // The title view is inflated with the action bar's themed context so it takes the bar's theme.
    // It has no parent, so the bar gives it layout params when it becomes the custom view.
    val titleView = LayoutInflater.from(actionBar.themedContext)
        .inflate(R.layout.appconsent_v3_custom_title, null) as TextView
    titleView.text = title
    titleView.setTextColor(actionBarTextColor)
    // The built-in title is hidden so the title is not shown twice.
    actionBar.setDisplayShowTitleEnabled(false)
    actionBar.setDisplayShowCustomEnabled(true)
    actionBar.customView = titleView
    // mutate() lets the colour filter change only this copy, not other users of the shared
    // drawable. If the drawable is not found, the default indicator stays but the up button is
    // still enabled.
    ContextCompat.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material)?.mutate()?.let {
        it.colorFilter = PorterDuffColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_IN)
        actionBar.setHomeAsUpIndicator(it)
    }
    actionBar.setDisplayHomeAsUpEnabled(true)
}
