/*
 * Wraps dialog content in a Material 3 theme with a fixed light color scheme and the shared
 * typography. When running in a real activity, it also colors the status bar with the primary
 * color.
 */
package com.welsavel.igniteui.newdynamic

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Only primary, secondary and tertiary are set; the other roles keep the lightColorScheme
 * defaults.
 */
private val lightColors = lightColorScheme(
    primary = Color.Black,
    secondary = Color(0xFF4F4F4F),
    tertiary = Color(0xFF5F5F5F)
)


@Composable
fun DynamicOptOutDialogTheme(
    content: @Composable () -> Unit
) {

    val colors = lightColors

    val view = LocalView.current
    // Skipped in editor previews, where the view's context is not an Activity.
    if (!view.isInEditMode) {
        SideEffect {
            // Casts the context to Activity. SideEffect reruns after every successful composition,
            // so the status bar settings are reapplied on each recomposition.
            val window = (view.context as Activity).window
            window.statusBarColor = colors.primary.toArgb()
            // False selects light status bar icons, which suit the black primary background.
            WindowCompat.getInsetsController(window, view)
                .isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colors,
        typography = typography,
        content = content
    )
}
