package com.welsavel.igniteui.di

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.receiver.ClientReceiver
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.MainAndroidApplicationInstance_HiltComponents
import com.welsavel.igniteui.activity.AppDetailsWebViewActivity
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel
import dagger.hilt.internal.GeneratedComponentManagerHolder
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Hilt graph as the application builds it: the application's component, an activity's
 * ViewModels through Hilt's factory, the partner service's endpoints and a receiver's facade.
 */
@RunWith(RobolectricTestRunner::class)
class HiltGraphTest {

    @Test
    fun applicationGraphInjectsActivitiesAndServices() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainAndroidApplicationInstance)
        val component = (app as GeneratedComponentManagerHolder).generatedComponent()
        assertTrue(component is MainAndroidApplicationInstance_HiltComponents.SingletonC)
        assertSame(component, app.generatedComponent())

        val intent = Intent(app, AppDetailsWebViewActivity::class.java)
            .putExtra(AppDetailsWebViewActivity.EXTRA_URL, "https://localhost/app")
        val first = Robolectric.buildActivity(AppDetailsWebViewActivity::class.java, intent).create().get()
        val second = Robolectric.buildActivity(AppDetailsWebViewActivity::class.java, intent).create().get()
        // the app list's view model is application-scoped: one for every activity
        val list = ViewModelProvider(first)[AppListViewModel::class.java]
        assertSame(list, ViewModelProvider(second)[AppListViewModel::class.java])
        // the others are made per activity
        val details = ViewModelProvider(first)[AppDetailsViewModel::class.java]
        assertNotSame(details, ViewModelProvider(second)[AppDetailsViewModel::class.java])

        val service = Robolectric.setupService(IgniteRemoteService::class.java)
        assertNotNull(service.authorizationApiEndpoints)
        assertNotNull(service.taskApiEndpoints)
        assertNotNull(service.actionsEndpoint)
        // receivers are injected from the application's component: one facade for the process
        val receivers = List(2) { ClientReceiver().apply { onReceive(app, Intent()) } }
        assertSame(receivers[0].igniteFacade, receivers[1].igniteFacade)
    }
}
