/*
 * Drives the dynamic opt-out dialog activity under Robolectric with native graphics, so the
 * Compose dialog has a semantics tree to search. The test first clears the stored acceptance. It
 * then launches the activity with an intent from the activity's own factory and waits for the
 * dialog. It finds text nodes by walking the unmerged semantics tree from its root, and it clicks
 * the nearest enclosing node that carries an OnClick action. The stored flag and the activity's
 * finishing state are checked both before and after that click.
 */
package com.welsavel.igniteui.newdynamic

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.web.WebTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The dynamic FOTA opt-out dialog shows the locale's choices; confirming the first one
 * ("continue getting apps") stores the user's acceptance and closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DynamicOptOutDialogActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost()

    /**
     * Depth-first search. It returns this node when one of its Text values equals the text
     * exactly. Otherwise it returns the first match among the children, taken in order, or null
     * when the whole subtree has no match.
     */
    private fun SemanticsNode.withText(text: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) this
        else children.firstNotNullOfOrNull { it.withText(text) }

    @Test
    fun confirmingContinueStoresTheAcceptanceAndCloses() {
        // Starts from false, so the true checked at the end can only come from the click.
        OptInFotaStorageUtils(app).optInFotaDynamicUserAcceptance = false
        val intent = DynamicOptOutDialogActivity.createIntentToLaunch(app, "session-1", "process-1", "fota", 800121)
        val activity = Robolectric.buildActivity(DynamicOptOutDialogActivity::class.java, intent).setup().get()
        // The dialog appears only after setup returns, so the test idles until one exists before
        // reading its window.
        idleUntil { ShadowDialog.getLatestDialog() != null }

        // The expected texts come from the repository's locale rather than from literals. The !!
        // fails the test at once if no locale is loaded.
        val locale = AndroidApplicationInstance.mainRepo.locale.value!!
        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        Screens.shoot(dialogView, "dynamic-opt-out-dialog")
        val root = WebTestSupport.find<ViewRootForTest>(dialogView)!!.semanticsOwner.unmergedRootSemanticsNode
        assertNotNull(root.withText(locale.optInFotaOptOutDialogTitle))
        val continueButton = root.withText(locale.optInFotaOptOutContinueCTA)!!
        // the text node sits inside the button, which holds the click
        var clickable: SemanticsNode? = continueButton
        // Climbs parents until it reaches a node with OnClick. It ends at null when no ancestor
        // has one, and the !! below turns that into a failure.
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        assertFalse(activity.isFinishing)

        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(OptInFotaStorageUtils(app).optInFotaDynamicUserAcceptance)
        assertTrue(activity.isFinishing)
    }
}
