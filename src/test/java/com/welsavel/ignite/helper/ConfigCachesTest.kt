/*
 * Checks the app-list and locale config helpers: what they extract from a backend answer and how
 * they keep it. A saved answer is read back by a new helper instance, and each helper has its own
 * cache.
 */
package com.welsavel.ignite.helper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigCachesTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun appListAndLocaleConfigsAreKeptWithTheirVersions() {
        val appList = AppListConfigBaseHelper(context)
        // Before anything is saved, the version reads -1.
        assertEquals("-1", appList.getConfigVersion())
        val answer = """{"Result":2,"ResultCode":100,"AppListConfigVersion":"7","AppListConfig":{"AppListConfigVersion":"7","sections":2}}"""
        // extractConfigString returns the AppListConfig object as a string; after it is saved, the
        // version reads 7.
        val config = appList.extractConfigString(answer)!!
        appList.saveResponse(config)
        // a new helper (as after a restart) reads the same cache
        assertEquals(config, AppListConfigBaseHelper(context).getSavedResponse())
        assertEquals("7", AppListConfigBaseHelper(context).getConfigVersion())

        val locale = LocaleConfigBaseHelper(context)
        assertEquals("", locale.getSavedResponse()) // kept apart from the app-list cache
    }

    @Test
    fun onlyASuccessfulAnswerWithAConfigIsTaken() {
        val helper = AppListConfigBaseHelper(context)
        // A failing Result or ResultCode, an empty AppListConfig object and a missing one all
        // yield null.
        assertNull(helper.extractConfigString("""{"Result":1,"ResultCode":400,"AppListConfig":{"a":1}}"""))
        assertNull(helper.extractConfigString("""{"Result":2,"ResultCode":100,"AppListConfig":{}}"""))
        assertNull(helper.extractConfigString("""{"Result":2,"ResultCode":100}"""))
    }
}
