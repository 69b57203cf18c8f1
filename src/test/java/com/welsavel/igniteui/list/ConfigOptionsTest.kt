package com.welsavel.igniteui.list

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welsavel.igniteui.R
import com.welsavel.igniteui.util.AppListResources
import com.welsavel.igniteui.util.LocaleConfigResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The locale and app-list configs as the stand-in backend sends them (stubs/data) read into the
 * options the screens take their texts and colours from; what a config leaves out comes from the
 * app's resources, and nothing is taken from a config that was not received.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigOptionsTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun configObject(file: String, key: String) =
        JsonParser.parseString(File("stubs/data/configs/$file").readText()).asJsonObject.getAsJsonObject(key)

    @Test
    fun receivedLocaleConfigTextsWinAndMissingTextsComeFromResources() {
        val json = configObject("locale-config.json", "LocaleConfig").getAsJsonObject("en-US").toString()
        val options = LocaleConfigItemOptions.fromJson(json)
        val notReceived = LocaleConfigResources(context, options)
        // parsed but not marked as received: only the bundled texts
        assertEquals(context.getString(R.string.ignite_loading_screen_title), notReceived.igniteLoadingScreenTitleText)

        options.setIsLocaleConfigReceived(true)
        val locale = LocaleConfigResources(context, options)
        assertEquals("Setting up your apps", locale.igniteLoadingScreenTitleText)
        assertTrue(options.isLanguageSupported)
        assertEquals("New apps for you", options.window1["Title"])
        // not in this config: the resource
        assertEquals(context.getString(R.string.navigation_bar_back), locale.resButtonTextAppListLeft)
        assertEquals(context.getString(R.string.odfe_opt_out_dialog_title), locale.odfeOptOutDialogTitle)
        // the same config read twice is the same options; another locale is not
        val again = LocaleConfigItemOptions.fromJson(json).apply { setIsLocaleConfigReceived(true) }
        assertEquals(options, again)
        val french = LocaleConfigItemOptions.fromJson(
            configObject("locale-config.json", "LocaleConfig").getAsJsonObject("fr-FR").toString()
        ).apply { setIsLocaleConfigReceived(true) }
        assertNotEquals(options, french)
    }

    @Test
    fun appListConfigOptionsAndTheirResourceColours() {
        val options = Gson().fromJson(configObject("app-list-config.json", "AppListConfig"), AppListOptions::class.java)
        assertTrue(options.optInEnabled)
        assertTrue(options.preselectAllItems)
        assertTrue(options.shouldShowCTAForDownloadNotification())
        assertEquals(AppListOptions.AppCardType.CARD_TYPE_SELECTABLE, options.appCardType)

        // a config that names no colours: the resource colours, received or not
        options.setIsConfigReceived(true)
        val resources = AppListResources(context, options)
        assertEquals(context.getColor(R.color.welcome_screen_background), resources.resWelcomeScreenBackgroundColor)
        assertEquals(0.25f, resources.getFloatValueFromDimen(R.dimen.ws_title_align_from_top_in_percent), 0.0001f)
        // a colour in the config is taken only once the config is marked received
        val coloured = Gson().fromJson("""{"AppListScreenBackgroundColor":"#FF112233"}""", AppListOptions::class.java)
        assertEquals(context.getColor(R.color.app_list_screen_background), AppListResources(context, coloured).resAppListScreenBackgroundColor)
        coloured.setIsConfigReceived(true)
        assertEquals(0xFF112233.toInt(), AppListResources(context, coloured).resAppListScreenBackgroundColor)
        // a value that is no colour falls back
        val broken = Gson().fromJson("""{"ColorAccent":"blue-ish"}""", AppListOptions::class.java).apply { setIsConfigReceived(true) }
        assertEquals(String.format("#%08X", context.getColor(R.color.app_list_color_accent)), AppListResources(context, broken).resColorAccent)
    }
}
