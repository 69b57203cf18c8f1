/*
 * Composable that draws the Material close icon, tinted with the theme's primary color and labeled
 * "Close" for accessibility.
 */
package com.welsavel.igniteui.web.wizardv3

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun CloseIconLambda() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = MaterialTheme.colorScheme.primary
    )
}
