/*
 * Shared helpers for the wizard tests. openWizard starts MainActivity with the intent the launch
 * builder makes for the app-list notification, then runs the main looper. pickFirstApp waits for
 * the list, lays out the RecyclerView by hand so view holders exist, clears any preselection and
 * taps the first app card. forwardButton finds the navigation bar button these tests press after
 * picking.
 */
package com.welsavel.igniteui.fragment

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment
import com.welsavel.igniteui.model.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import com.welsavel.igniteui.idleUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** The app-list wizard (MainActivity) as the app-list notification opens it. */
fun openWizard(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700118, "inlife_app_list", 1,
        "notification", "session-g10", "process-g10", false)
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idle()
    return activity
}

/**
 * Runs everything already queued on the main looper without moving its clock forward.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for the list of the backend, then taps the first app's card so that it is picked. */
fun pickFirstApp(activity: MainActivity, server: StubServer): AppListFragment {
    val page = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as AppListFragment
    val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview_app_list)
    // The label lists the GetApps bodies (first 300 characters), finishing state, adapter count
    // and empty and progress visibilities, so a timeout shows why no app appeared.
    idleUntil("apps shown: GetApps ${server.received("/GetApps").map { it.body.take(300) }}, finishing ${activity.isFinishing}, " +
        "adapter ${list.adapter?.itemCount}, progress ${page.requireView().findViewById<View>(R.id.appListProgressBar).visibility}, " +
        "empty ${page.requireView().findViewById<View>(R.id.appListEmptyView).visibility}") { (list.adapter?.itemCount ?: 0) > 0 }
    // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so the
    // list is measured and laid out first.
    layOut(list)
    // the first load comes before the list has an adapter: the install button counts no apps then
    assertFalse(forwardButton(activity).text.toString(), forwardButton(activity).text.contains("-1"))
    val adapter = page.getAppListAdapter()!!
    // The first row whose view type is an app, skipping rows of other types.
    val position = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == IgniteAppListAdapterBase.VIEW_TYPE_APP }
    val card = list.findViewHolderForAdapterPosition(position)!!.itemView
    // Clears any preselection so that the one tap leaves exactly one app selected.
    if (adapter.selectedAppsForInstallCounter > 0) {
        adapter.onSelectAllChanged(false)
    }
    card.performClick()
    idle()
    // Lays out again so the card's view holder shows the new checked state.
    layOut(list)
    assertTrue(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.app_card_checkbox).isChecked)
    assertEquals("picked (progress ${(adapter.allApps[0] as App).progress}, dialog ${ShadowDialog.getLatestDialog()})",
        1, adapter.selectedAppsForInstallCounter)
    assertTrue(forwardButton(activity).isEnabled)
    return page
}

/**
 * Measures with exact specs at the list's current size, or 1080 by 1920 when it has none yet, then
 * lays it out at its current position.
 */
private fun layOut(list: RecyclerView) {
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width.takeIf { it > 0 } ?: 1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.height.takeIf { it > 0 } ?: 1920, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
}

fun forwardButton(activity: MainActivity): TextView = activity.findViewById(R.id.navigation_bar_forward_button)
