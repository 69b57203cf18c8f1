/*
 * Keeps an item colour readable on a background. A colour with enough contrast is returned
 * unchanged; otherwise its lightness is lowered according to the background's luminance.
 */
package com.welsavel.igniteui.util

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

internal object ContrastUtils {

    fun adjustColorToBackgroundIfNeeded(
        @ColorInt itemColor: Int,
        @ColorInt backgroundColor: Int,
    ): Int {
        return if (canDisplayOnBackground(itemColor, backgroundColor)) {
            itemColor
        } else {
            val backgroundLuminance = getLuminance(backgroundColor)
            var color = darkenForBackground(itemColor, backgroundLuminance)
            color
        }
    }

    fun canDisplayOnBackground(@ColorInt itemColor: Int, @ColorInt backgroundColor: Int):
        Boolean {
        // Contrast ratios range from 1 to 21, and anything at or below 1.5 counts as unreadable
        // here.
        return ColorUtils.calculateContrast(itemColor, backgroundColor) > 1.5
    }

    private fun getLuminance(color: Int): Double {
        return ColorUtils.calculateLuminance(color)
    }

    private fun darkenForBackground(@ColorInt itemColor: Int, backgroundLuminance: Double): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(itemColor, hsl)

        val inverseLuminance = backgroundLuminance.plus(1)
        // Luminance lies between 0 and 1, so lightness is divided by a value from 1 to 2. On
        // white, a lightness of 0.8 becomes 0.4. The result is not rechecked for contrast.
        hsl[2] = (hsl[2] / inverseLuminance).clampToUnit()

        return ColorUtils.HSLToColor(hsl)
    }

    private fun Double.clampToUnit(): Float {
        val floatValue = this.toFloat()
        return if (floatValue > 1) {
            1f
        } else {
            floatValue
        }
    }
}
