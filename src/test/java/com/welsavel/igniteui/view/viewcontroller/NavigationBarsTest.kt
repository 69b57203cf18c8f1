package com.welsavel.igniteui.view.viewcontroller

import android.view.View
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.fragment.WizardTest
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 8: Install on a list whose terms are not accepted yet switches to the terms bar; its
 * forward button accepts the terms, sends the picked app to download and ends the wizard.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
class NavigationBarsTest : WizardTest() {

    @Test
    fun termsBarAcceptsTheTermsAndEndsTheWizard() {
        val helper = AppListHelper.getInstance(app)
        helper.saveWelcomeScreenShown()
        val activity = wizard.open()
        assertFalse(helper.termsAccepted)
        wizard.pickFirstApp(activity)

        wizard.forwardButton(activity).performClick()
        wizard.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_terms_container).visibility)
        assertFalse(activity.isFinishing)

        wizard.forwardButton(activity).performClick()
        wizard.idle()
        assertTrue(helper.termsAccepted)
        assertTrue(activity.isFinishing)
        wizard.idleUntil("the apk requested") { wizard.server.received().any { it.path.startsWith("/files/") } }
    }
}
