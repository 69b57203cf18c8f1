/*
 * Fills in the app toolbar after the base controller has shown it, applying the customer name,
 * title, font, color, layout type and overflow menu from configuration and resources.
 */
package com.welsavel.igniteui.view.viewcontroller

import android.content.Context
import com.welsavel.igniteui.R
import com.welsavel.igniteui.interfaces.BaseToolbarViewController
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.util.AppListResources
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.DynamicLayoutToolbar

class ToolbarViewController(
    context: Context?,
    toolbar: DynamicLayoutToolbar?,
    isOutOfBox: Boolean
) :
    BaseToolbarViewController(context, toolbar, isOutOfBox) {
    override fun showAppToolbar(
        appListOptions: AppListOptions,
        shouldAddOverflowToActivity: Boolean,
        localeConfigResources: LocaleConfigResources
    ) {
        super.showAppToolbar(appListOptions, shouldAddOverflowToActivity, localeConfigResources)
        // Without a context there are no resources, so the toolbar keeps only what the base call
        // set.
        val resources = context?.resources
        if (resources != null) {
            val appListResources = AppListResources(
                context,
                appListOptions,
            )

            // The chain uses safe calls, so a null toolbar, or any step that returns null, skips
            // the remaining steps. The overflow menu is enabled here only when it is not being
            // added to the activity. The context must implement the overflow callback interface,
            // or the cast throws. The final toolbar is then passed on for accessibility
            // highlighting.
            toolbar?.setCustomerNameText(localeConfigResources.resCustomerName)
                ?.setTitleTypefaceId(R.string.fontToolbarPrimary)
                ?.setCustomerNameColor(appListResources.resCustomerNameColor)
                ?.setTitle(localeConfigResources.resAppTitle)
                ?.setLayout(resources.getInteger(R.integer.toolbar_layout_type))
                ?.enableOverflow(
                    !shouldAddOverflowToActivity,
                    context as DynamicLayoutToolbar.OverflowMenuCallback?
                )
                ?.changeLayout()
                ?.let { autoHighlightToolbarSubHeaderForAccessibility(it, localeConfigResources, flowType) }
        }
    }
}
