/*
 * The test starts the folder module on the UIController singleton's smart folder content. It polls
 * until the folder's app list is filled and every app's icon file is non-empty. Then it checks the
 * single GetFolderApps request and the order of the returned packages.
 */
package com.welsavel.igniteui.extension

import com.welsavel.igniteui.controller.UIController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The smart folder's start asks the backend for the folder apps (GetFolderApps) and stores their icons. */
@RunWith(RobolectricTestRunner::class)
class SmartFolderOnStandInTest {

    @get:Rule
    val host = AppHost()

    @Test
    fun folderModuleStartGetsTheFolderAppsAndDownloadsTheirIcons() {
        val folders = UIController.getInstance().smartFolderContentImpl

        folders.onFolderModuleStart(host.app, null)
        // An icon file counts as downloaded only when its length is above zero.
        idleUntil { folders.folderApps.isNotEmpty() && folders.folderApps.all { folders.getIconFile(it.APKPackageName).length() > 0 } }

        val request = host.server.received("/GetFolderApps").single()
        // The request body is the failure message, so a mismatch shows what was sent.
        assertTrue(request.body, request.body.contains("\"MCCMNC\":\"310260\""))
        // The order must match the server's answer exactly, not merely contain the same packages.
        assertEquals(listOf("com.example.weatherly", "com.example.quicknotes", "com.example.blockpuzzle", "com.example.dailynews"),
            folders.folderApps.map { it.APKPackageName })
        assertTrue(folders.folderApps.all { folders.getIconFile(it.APKPackageName).length() > 0 })
    }
}
