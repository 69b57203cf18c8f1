package com.welsavel.igniteui.fragment

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import com.squareup.picasso.PicassoProvider
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.setActiveNetwork
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.startup.IgniteUiInitializer
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubserver.StubServer

/**
 * The app-list wizard (MainActivity) run against the stand-in backend, driven as a user does.
 */
class WizardOnStandIn(private val app: Application) {

    val server: StubServer
    private var opened: ActivityController<MainActivity>? = null

    init {
        // the host runs the startup initializers before the app; make sure they ran
        AppInitializer.getInstance(app).initializeComponent(IgniteUiInitializer::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        // a device with room for the apps (2 GB free where the engine keeps its downloads)
        ShadowStatFs.registerStats(IgniteConnector.getInstance(app).storageDirectory, 1_000_000, 500_000, 500_000)
        server = StubServer.start()
        setActiveNetwork(app, ConnectivityManager.TYPE_WIFI)
        val controller = Ignite.getDefaultController()
        controller.userConfig.igniteConfigJsonString = server.igniteConfigJson()
        controller.igniteConfigManager.reloadIgniteConfig(app, controller.userConfig)
        // the process-wide helper and connector outlive a test: start with a user who saw nothing
        AppListHelper.getInstance(app).clearAppListSharedPref()
        IgniteConnector.getInstance(app).setTermsAndConditionsAccepted(false)
    }

    /** The wizard as the app-list notification opens it. */
    fun open(): MainActivity {
        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700118, "inlife_app_list", 1,
            "notification", "session-g10", "process-g10", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        opened = controller
        idle()
        return controller.get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(what: String, condition: () -> Boolean) = idleUntil({ what }, condition)

    fun idleUntil(what: () -> String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(100)
        }
        assertTrue(what(), condition())
    }

    fun awaitUEvent(code: Int) =
        idleUntil("event $code in ${server.uevents()}") { server.uevents().any { it.contains("\"eventCode\":$code") } }

    /** Waits for the list of the backend, then taps the first app's card so that it is picked. */
    fun pickFirstApp(activity: MainActivity): AppListFragment {
        val page = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as AppListFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview_app_list)
        idleUntil({ "apps shown: GetApps ${server.received("/GetApps").map { it.body.take(300) }}, finishing ${activity.isFinishing}, " +
            "adapter ${list.adapter?.itemCount}, progress ${page.requireView().findViewById<View>(R.id.appListProgressBar).visibility}, " +
            "empty ${page.requireView().findViewById<View>(R.id.appListEmptyView).visibility}" }) { (list.adapter?.itemCount ?: 0) > 0 }
        layOut(list)
        // the first load comes before the list has an adapter: the install button counts no apps then
        assertFalse(forwardButton(activity).text.toString(), forwardButton(activity).text.contains("-1"))
        val adapter = page.getAppListAdapter()!!
        val position = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == IgniteAppListAdapterBase.VIEW_TYPE_APP }
        val card = list.findViewHolderForAdapterPosition(position)!!.itemView
        if (adapter.selectedAppsForInstallCounter > 0) {
            adapter.onSelectAllChanged(false)
        }
        card.performClick()
        idle()
        layOut(list)
        assertTrue(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.app_card_checkbox).isChecked)
        assertEquals("picked (progress ${(adapter.allApps[0] as App).progress}, dialog ${ShadowDialog.getLatestDialog()})",
            1, adapter.selectedAppsForInstallCounter)
        assertTrue(forwardButton(activity).isEnabled)
        return page
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width.takeIf { it > 0 } ?: 1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height.takeIf { it > 0 } ?: 1920, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
    }

    fun forwardButton(activity: MainActivity): TextView = activity.findViewById(R.id.navigation_bar_forward_button)

    /** Closes the wizard as the system does when the test ends, then stops the stand-in. */
    fun stop() {
        opened?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        server.stop()
    }
}

/** A test of the wizard on the stand-in backend: the stand-in stops after each test. */
abstract class WizardTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val wizard = WizardOnStandIn(app)

    @After
    fun stopStandIn() = wizard.stop()
}
