package com.welsavel.igniteui.extension

import com.welsavel.igniteui.notification.UiBackgroundEnv
import com.welsavel.igniteui.web.WebTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The smart folder's start asks the backend for the folder apps (GetFolderApps) and stores their icons. */
@RunWith(RobolectricTestRunner::class)
class SmartFolderOnStandInTest {

    private val env = UiBackgroundEnv()

    @After
    fun tearDown() = env.stop()

    @Test
    fun folderModuleStartGetsTheFolderAppsAndDownloadsTheirIcons() {
        val folders = env.startUi().smartFolderContentImpl

        folders.onFolderModuleStart(env.app, null)
        WebTestSupport.idleUntil { folders.folderApps.isNotEmpty() && folders.folderApps.all { folders.getIconFile(it.APKPackageName).length() > 0 } }

        val request = env.server.received("/GetFolderApps").single()
        assertTrue(request.body, request.body.contains("\"MCCMNC\":\"310260\""))
        assertEquals(listOf("com.example.weatherly", "com.example.quicknotes", "com.example.blockpuzzle", "com.example.dailynews"),
            folders.folderApps.map { it.APKPackageName })
        assertTrue(folders.folderApps.all { folders.getIconFile(it.APKPackageName).length() > 0 })
    }
}
