/*
 * Exercises the repository shared through AndroidApplicationInstance.mainRepo in one test. A
 * locale update surfaces in locale, app-list options surface in appListOptions, and appListCache
 * stores lists by list type until it is invalidated.
 */
package com.welsavel.igniteui

import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.list.LocaleConfigItemOptions
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.util.LocaleConfigResources
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The process-wide repository: the locale the screens read, the app-list options, and
 * the app lists kept for the session.
 */
@RunWith(RobolectricTestRunner::class)
class MainRepoTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repo = AndroidApplicationInstance.mainRepo

    @Test
    fun localeOptionsAndListCacheOfTheProcess() {
        val options = LocaleConfigItemOptions.fromJson("""{"IsLanguageSupported":true,"AppTitle":"Apps for you"}""")
        options.setIsLocaleConfigReceived(true)
        repo.updateLocale(LocaleConfigResources(app, options))
        // Idling the main looper lets any update posted there land before value is read.
        shadowOf(Looper.getMainLooper()).idle()
        // resAppTitle is filled from the JSON's AppTitle field.
        assertEquals("Apps for you", repo.locale.value!!.resAppTitle)

        val appListOptions = AppListOptions().apply { setOptInEnabled(true) }
        repo.updateAppListConfig(appListOptions)
        shadowOf(Looper.getMainLooper()).idle()
        // assertSame checks that the repository holds the very options object passed in, not a
        // copy.
        assertSame(appListOptions, repo.appListOptions.value)

        val list = AppList("ad-list-1").apply {
            add(AppProductionExtension("outOfBox", ServerResponse.AppData()).apply { packageName = "com.example.weatherly" })
        }
        repo.appListCache.put(700118, list)
        assertEquals(1, repo.appListCache.getIfValid(700118)!!.size)
        // A key that was never put (700102) reads as null.
        assertNull(repo.appListCache.getIfValid(700102))
        repo.appListCache.invalidate()
        // After invalidate(), the key stored above now reads as null.
        assertNull(repo.appListCache.getIfValid(700118))
    }
}
