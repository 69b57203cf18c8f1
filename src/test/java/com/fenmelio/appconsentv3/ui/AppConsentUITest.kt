/*
 * Opens the consent screens through AppConsentUIV3 inside Robolectric and clicks through them as a
 * user would. It then checks the choice the server stored for the user's id, the library's own
 * answers and the listener callbacks. Each test first calls startUi, which sets the lateinit ui
 * field and waits for readiness; only after that can presentNotice or presentGeolocationNotice
 * run. openThroughLoad checks that the launch goes through LoadActivity, which forwards to the
 * real screen and finishes, and it builds that screen from the forwarded intent. Saves and loads
 * complete after the click, so results are awaited with idleUntil, while shot writes PNGs of the
 * screens along the way.
 */
package com.fenmelio.appconsentv3.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsentv3.ui.ui.geolocation.GeolocationActivity
import com.fenmelio.appconsentv3.ui.ui.load.LoadActivity
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeActivity
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeUserFragment
import com.fenmelio.appconsentv3.ui.ui.vendor.list.VendorListFragment
import com.fenmelio.appconsentv3.ui.view.RejectButtonView
import com.welsavel.igniteui.R as AppR
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/**
 * The consent screens as the app opens them (presentNotice / presentGeolocationNotice), clicked
 * through as a user does, against the stand-in consent server. One test per job.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsentUITest {
    /**
     * JUnit rule that supplies the server this class reads through the server getter.
     */
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private lateinit var context: Context
    private lateinit var ui: AppConsentUIV3
    /**
     * Listener callbacks in arrival order: "given" for a consent, or "error " plus the cause
     * message for a failure. Tests poll this list because callbacks arrive later than the clicks
     * that cause them.
     */
    private val events = mutableListOf<String>()
    /**
     * Captured when the test instance is made, before any test changes the JVM-wide default
     * locale, so tearDown can put it back.
     */
    private val defaultLocale = Locale.getDefault()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        // Without this, the French locale set by one test would carry into the tests run after it.
        Locale.setDefault(defaultLocale)
    }

    /** The library as the app creates it (SfbxApi), ready, with a notice listener. */
    private fun startUi(appKey: String = context.getString(AppR.string.SFBX_NOTICE_APP_KEY)) {
        var ready = false
        // onReady flips the local flag, and idleUntil keeps running the looper and polling until
        // it is true, so the listener below is added to a ready instance.
        ui = AppConsentUIV3(context, appKey, onReady = { ready = true })
        idleUntil("onReady") { ready }
        ui.addNoticeListener(object : AppConsentNoticeListener {
            override fun onConsentGiven() { events += "given" }
            override fun onError(error: AppConsentError) { events += "error ${error.cause?.message}" }
        })
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns from the application's queue, so each
        // call consumes one start. The loop ends only on a non-null intent, which is what makes
        // the !! below hold.
        idleUntil("an activity start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** presentNotice / presentGeolocationNotice, then the load screen, which opens the next screen. */
    private fun <T : Activity> openThroughLoad(present: () -> Boolean, screen: Class<T>): T {
        // present must report that it launched something.
        assertTrue(present())
        val loadIntent = nextStarted()
        assertEquals(LoadActivity::class.java.name, loadIntent.component!!.className)
        // The load screen is started from the application context, outside any activity's task,
        // which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue(loadIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // setup() takes the load screen through create, start and resume. During that it starts
        // the target screen and finishes itself, which the next lines check.
        val load = Robolectric.buildActivity(LoadActivity::class.java, loadIntent).setup().get()
        shot(load.window.decorView, "load")
        val next = nextStarted()
        assertTrue(load.isFinishing)
        assertEquals(screen.name, next.component!!.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    private fun openNotice(): NoticeActivity {
        startUi()
        return openThroughLoad({ ui.presentNotice(true) }, NoticeActivity::class.java)
    }

    /**
     * The server's stored state for this user id. Its "consent" object holds "type" plus maps from
     * consentable and vendor ids to ALLOWED or DISALLOWED.
     */
    private fun savedConsent() = server.consentState(ui.getUserId()).getAsJsonObject("consent")

    /** The colour the screen's action bar is drawn in. */
    private fun actionBarColor(screen: Activity): Int {
        val container = screen.requireViewById<View>(androidx.appcompat.R.id.action_bar_container)
        // Reads the container's private mBackground field by reflection. The cast below throws
        // ClassCastException if the bar is drawn with anything other than a plain colour drawable.
        val background = container.javaClass.getDeclaredField("mBackground").apply { isAccessible = true }.get(container)
        return (background as android.graphics.drawable.ColorDrawable).color
    }

    private fun shot(view: View, name: String) {
        // Runs pending main-looper work first so that layout and text changes appear in the
        // drawing.
        shadowOf(Looper.getMainLooper()).idle()
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // yields a 1 by 1 image.
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        // The path is relative to the working directory, and a later shot with the same name
        // overwrites the earlier one.
        File("target/g8-shots").mkdirs()
        File("target/g8-shots/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun RecyclerView.rowWithText(text: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        // childCount counts only attached rows, not adapter items, so a row scrolled out of view
        // is not found.
        for (i in 0 until childCount) {
            val row = getChildAt(i)
            // Matches one whole text exactly, not a substring.
            if (row.textsBelow().any { it == text }) return row
        }
        // The failure message lists every text in the attached rows. fail always throws, but as a
        // Java void method Kotlin cannot know that, so the throw below is needed for the function
        // to compile without a return value.
        fail("no row with \"$text\" in ${(0 until childCount).flatMap { getChildAt(it).textsBelow() }}")
        throw AssertionError()
    }

    /**
     * Button and Switch extend TextView, so their labels are collected too; leaf views of other
     * kinds add nothing.
     */
    private fun View.textsBelow(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textsBelow() }
        else -> emptyList()
    }

    @Test
    fun noticeAcceptAllSavesEveryConsentOnTheServer() {
        val notice = openNotice()
        shot(notice.window.decorView, "notice")
        // R is this library module's resources; the app's resources are imported as AppR.
        notice.requireViewById<Button>(R.id.button_accept_all).performClick()
        // The save is awaited through the screen finishing, and the stored consent is read only
        // after that.
        idleUntil("the notice to close") { notice.isFinishing }
        val consent = savedConsent()
        assertEquals("ACCEPT_ALL", consent.get("type").asString)
        assertEquals("ALLOWED", consent.getAsJsonObject("consentables").get("1").asString)
        // The listener is awaited on its own because it may be called after the screen has
        // finished.
        idleUntil("the listener") { "given" in events }
        assertTrue(ui.consentGiven())
    }

    @Test
    fun noticeLearnMoreThenContinueWithoutAcceptingRefusesAndSaves() {
        val notice = openNotice()
        notice.requireViewById<TextView>(R.id.text_learn_more).performClick()
        // The dialog appears only after looper work, so it is polled for rather than read at once.
        idleUntil("the learn-more dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString()
        // Passing the message as the assertion text shows the whole dialog text on failure.
        assertTrue(message, message.contains("Store and/or access information on a device"))
        shot(ShadowDialog.getLatestDialog().window!!.decorView, "learn-more")
        ShadowDialog.getLatestDialog().dismiss()

        notice.requireViewById<TextView>(R.id.text_continue_without_accepting).performClick()
        idleUntil("the notice to close") { notice.isFinishing }
        val consent = savedConsent()
        assertEquals("CONTINUE_WITHOUT_ACCEPTING", consent.get("type").asString)
        // Continue without accepting stores consentable 1 as DISALLOWED, the opposite of what
        // accept all stores in the first test.
        assertEquals("DISALLOWED", consent.getAsJsonObject("consentables").get("1").asString)
    }

    @Test
    fun noticeRefuseAllSavesARefusal() {
        val notice = openNotice()
        notice.requireViewById<Button>(R.id.button_deny_all).performClick()
        idleUntil("the notice to close") { notice.isFinishing }
        assertEquals("DENY_ALL", savedConsent().get("type").asString)
        // The library's own answer must agree with the DENY_ALL stored on the server.
        assertFalse(ui.consentableAllowed(1, com.fenmelio.appconsent.core.model.ConsentableType.PURPOSE))
    }

    @Test
    fun geolocationNoticeAllowSavesTheGeolocationPurposes() {
        startUi()
        val results = mutableListOf<Boolean>()
        // Registered before the screen opens, so the result of the accept below is caught.
        ui.addGeolocationListener(object : AppConsentLocationListener {
            override fun onResult(result: Boolean) { results += result }
            override fun onError(error: AppConsentError) = Unit
        })
        val geolocation = openThroughLoad({ ui.presentGeolocationNotice(true) }, GeolocationActivity::class.java)
        val list = geolocation.requireViewById<RecyclerView>(R.id.recycler_consentables)
        // Used as an assertion: rowWithText fails the test when no attached row has this text.
        list.rowWithText("Location-based ads")
        shot(geolocation.window.decorView, "geolocation")
        assertEquals(android.graphics.Color.parseColor("#0D47A1"), actionBarColor(geolocation))
        geolocation.requireViewById<Button>(R.id.button_accept_all).performClick()
        idleUntil("the geolocation notice to close") { geolocation.isFinishing }
        val consentables = savedConsent().getAsJsonObject("consentables")
        assertEquals("ALLOWED", consentables.get("7").asString)
        assertEquals("ALLOWED", consentables.get("8").asString)
        assertTrue(ui.geolocationConsentGiven())
        // Comparing with listOf(true) also requires that exactly one callback arrived.
        idleUntil("the location listener") { results == listOf(true) }
    }

    /** Configure, open a purpose, allow it and object to its legitimate-interest vendors, back, save. */
    @Test
    fun purposeDetailChoicesComeBackToTheNoticeAndAreSaved() {
        val notice = openNotice()
        // Configure shows the consentable list inside the notice itself.
        notice.requireViewById<Button>(R.id.button_configure).performClick()
        shot(notice.window.decorView, "notice-configure")
        val list = notice.requireViewById<RecyclerView>(R.id.recycler_consentables)
        list.rowWithText("Use limited data to select advertising").performClick()
        // The row starts the detail screen for a result. Robolectric records that intent with its
        // request code instead of launching it, so the test builds the detail screen from it.
        val detailIntent = shadowOf(notice).nextStartedActivityForResult
        assertEquals(ConsentableDetailActivity::class.java.name, detailIntent.intent.component!!.className)

        val detail = Robolectric.buildActivity(ConsentableDetailActivity::class.java, detailIntent.intent).setup().get()
        val rows = detail.requireViewById<RecyclerView>(R.id.recycler_consentable_detail)
        rows.rowWithText("Ads are chosen from limited data.")
        shot(detail.window.decorView, "purpose-detail")
        rows.rowWithText("Allow").requireViewById<Switch>(R.id.switch_consentable).performClick()
        // The switch change is checked in the core's exported consentables, polled until id 2
        // reads ALLOWED; first throws if id 2 is not listed at all.
        idleUntil("the purpose allowed") { ui.mAppConsentCore.getExportConsentable(null).first { it.id == 2 }.status.name == "ALLOWED" }
        val objectButton = rows.rowWithText("Object").requireViewById<RejectButtonView>(R.id.reject_button)
        assertEquals(android.graphics.Color.parseColor("#1565C0"), objectButton.backgroundTintList!!.defaultColor)
        objectButton.performClick()
        // The objection is awaited through the library's answer for vendor 755.
        idleUntil("the objection stored") { !ui.vendorAllowed(755) }
        // After the objection the same row carries the label "Withdraw objection", so it is looked
        // up by that text.
        assertTrue(rows.rowWithText("Withdraw objection").requireViewById<RejectButtonView>(R.id.reject_button).isRejected)

        @Suppress("DEPRECATION") detail.onBackPressed()
        assertTrue(detail.isFinishing)
        // Robolectric does not pass results between separately built activities, so the detail's
        // result code and intent are handed to the notice by hand. The next line checks that the
        // notice row picked them up.
        shadowOf(notice).receiveResult(detailIntent.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertTrue(list.rowWithText("Use limited data to select advertising").requireViewById<Switch>(R.id.switch_consentable).isChecked)

        notice.requireViewById<Button>(R.id.button_save).performClick()
        idleUntil("the notice to close") { notice.isFinishing }
        val consent = savedConsent()
        assertEquals("ALLOWED", consent.getAsJsonObject("consentables").get("2").asString)
        assertEquals("DISALLOWED", consent.getAsJsonObject("vendors").get("1").asString)
    }

    @Test
    fun vendorListShowsThePurposeVendorsWithTheirPolicies() {
        val notice = openNotice()
        notice.requireViewById<Button>(R.id.button_configure).performClick()
        notice.requireViewById<RecyclerView>(R.id.recycler_consentables).rowWithText("Store information").performClick()
        val detail = Robolectric.buildActivity(
            ConsentableDetailActivity::class.java, shadowOf(notice).nextStartedActivityForResult.intent
        ).setup().get() as AppCompatActivity
        // The label counts the purpose's partners; one is expected, matching the adapter count
        // awaited below.
        detail.requireViewById<RecyclerView>(R.id.recycler_consentable_detail).rowWithText("See all partners (1)").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also fails if the dialog fragment was added twice or not at all.
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<VendorListFragment>().single()
        val vendors = dialog.requireDialog().requireViewById<RecyclerView>(R.id.recycler_vendors)
        // The vendor rows fill in after a load, so the item count is polled.
        idleUntil("the vendors") { vendors.adapter!!.itemCount == 1 }
        vendors.rowWithText("Example Analytics")
        shot(dialog.requireDialog().window!!.decorView, "vendor-list")
        vendors.rowWithText("Privacy policy").requireViewById<TextView>(R.id.text_vendor_policy).performClick()
        // The policy link starts a view intent from the detail activity, so it is read from that
        // activity's queue of started intents.
        val browser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(server.httpBaseUrl() + "/pages/privacy", browser.dataString)
    }

    @Test
    fun userIdPanelShowsAndCopiesTheConsentId() {
        val notice = openNotice()
        notice.requireViewById<TextView>(R.id.text_user_id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = notice.supportFragmentManager.fragments.filterIsInstance<NoticeUserFragment>().single()
        val view = panel.requireView()
        assertEquals(ui.getUserId(), view.requireViewById<TextView>(R.id.text_uuid).text.toString())
        shot(panel.requireDialog().window!!.decorView, "user-id")
        view.requireViewById<TextView>(R.id.text_copy).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the id into the first item of the primary clip.
        assertEquals(ui.getUserId(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        view.requireViewById<View>(R.id.image_close).performClick()
        // The fragment is removed only after pending looper work has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notice.supportFragmentManager.fragments.none { it is NoticeUserFragment })
    }

    @Test
    fun noticeShowsTheServerTextsAndColoursOfTheDeviceLanguage() {
        // Set before openNotice so the notice is built with French as the device language;
        // tearDown restores the default.
        Locale.setDefault(Locale.FRANCE)
        val notice = openNotice()
        assertEquals("Votre vie privée", notice.requireViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("Tout accepter", notice.requireViewById<Button>(R.id.button_accept_all).text.toString())
        assertEquals("Continuer sans accepter", notice.requireViewById<TextView>(R.id.text_continue_without_accepting).text.toString())
        assertEquals(
            android.graphics.Color.parseColor("#1565C0"),
            notice.requireViewById<Button>(R.id.button_accept_all).backgroundTintList!!.defaultColor
        )
        assertEquals(android.graphics.Color.parseColor("#0D47A1"), actionBarColor(notice))
        shot(notice.window.decorView, "notice-fr")
    }

    @Test
    fun loadScreenClosesWithoutANoticeWhenTheServerHasNone() {
        // The server has no notice for this key, yet presentNotice still reports a launch.
        startUi("unknown-app-key")
        assertTrue(ui.presentNotice(true))
        val load = Robolectric.buildActivity(LoadActivity::class.java, nextStarted()).setup().get()
        idleUntil("the load screen to close") { load.isFinishing }
        // nextStarted already consumed the load intent, so null here means the load screen started
        // no further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        idleUntil("the loading error") { events.any { it.startsWith("error") } }
    }

    @Test
    fun noticeStaysOpenWhenTheChoiceCannotBeSent() {
        val notice = openNotice()
        // Stopping the server after the notice is open makes only the save fail.
        server.stop()
        val acceptAll = notice.requireViewById<Button>(R.id.button_accept_all)
        acceptAll.performClick()
        idleUntil("the error") { events.any { it.startsWith("error") } }
        // Runs the UI work queued alongside the error before the screen state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(notice.isFinishing)
        assertTrue(acceptAll.isEnabled)
        assertFalse(ui.consentGiven())
    }

    @Test
    fun geolocationRefusalKeepsTheOtherChoices() {
        val notice = openNotice()
        notice.requireViewById<Button>(R.id.button_accept_all).performClick()
        idleUntil("the notice to close") { notice.isFinishing }
        // The second save applies to the same user, so the stored consent now reflects both
        // screens.
        val geolocation = openThroughLoad({ ui.presentGeolocationNotice(true) }, GeolocationActivity::class.java)
        geolocation.requireViewById<Button>(R.id.button_deny_all).performClick()
        idleUntil("the geolocation notice to close") { geolocation.isFinishing }
        val consentables = savedConsent().getAsJsonObject("consentables")
        assertEquals("DISALLOWED", consentables.get("7").asString)
        assertEquals("DISALLOWED", consentables.get("8").asString)
        // Purpose 1, set by accept all, keeps its value because the geolocation refusal changes
        // only 7 and 8.
        assertEquals("ALLOWED", consentables.get("1").asString)
    }
}
