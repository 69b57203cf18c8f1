package com.welsavel.igniteui.interfaces

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.util.WizardFlowType
import com.welsavel.igniteui.view.DynamicLayoutToolbar

/**
 * Shows the app toolbar above the wizard screens. Subclasses fill in its texts and colours.
 */
open class BaseToolbarViewController(
    val context: Context?,
    val toolbar: DynamicLayoutToolbar?,
    isOutOfBox: Boolean,
) {
    /** The wizard flow the toolbar is shown in: the out-of-box setup or a later one. */
    val flowType: WizardFlowType = if (isOutOfBox) WizardFlowType.OOBE else WizardFlowType.OTHER

    open fun showAppToolbar(
        appListOptions: AppListOptions,
        shouldAddOverflowToActivity: Boolean,
        localeConfigResources: LocaleConfigResources,
    ) {
        toolbar?.visibility = View.VISIBLE
    }

    /**
     * Makes the toolbar a heading for screen readers, read as the customer name and the title, so
     * the screen is announced by its title when it opens. In the out-of-box setup the toolbar
     * also takes the accessibility focus first.
     */
    fun autoHighlightToolbarSubHeaderForAccessibility(
        toolbar: DynamicLayoutToolbar,
        localeConfigResources: LocaleConfigResources,
        flowType: WizardFlowType,
    ) {
        ViewCompat.setAccessibilityHeading(toolbar, true)
        toolbar.contentDescription = listOf(localeConfigResources.resCustomerName, localeConfigResources.resAppTitle)
            .filter { !it.isNullOrEmpty() }
            .joinToString(", ")
        if (flowType == WizardFlowType.OOBE) {
            toolbar.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            toolbar.post { toolbar.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        }
    }
}
