/*
 * Runs AppConsentCore against the host's consent server. core() starts a core with an app key,
 * waits for onReady, and attaches a listener that writes given consents and errors as strings into
 * events. The tests load the notice and change consents through accept, refuse, the direct
 * setters, floating purposes and external ids. They then save and compare the core's answers with
 * the state the server kept for the user id. Flow calls are awaited with runBlocking and first(),
 * callback calls through callback(). Server codes 404 and 409 arrive both as
 * ConsentServerException and as one listener event.
 */
package com.fenmelio.appconsent.core

import android.content.Context
import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.api.XChangeUserData
import com.fenmelio.appconsent.core.repository.ConsentServerException
import com.welsavel.igniteui.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/** The consent library's core against the stand-in consent server, one test per job. */
@RunWith(RobolectricTestRunner::class)
class AppConsentCoreTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private lateinit var context: Context
    private val events = mutableListOf<String>()
    private val listener = object : AppConsentNoticeListener {
        override fun onConsentGiven() { events += "given" }
        // Writes the error's class name and its cause's message, such as "LoadingError: Consent
        // server answered 404", which the error tests match by prefix.
        override fun onError(error: AppConsentError) { events += "${error.javaClass.simpleName}: ${error.cause?.message}" }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
    }

    /** A started core (the app key of the app's resources), with the notice loaded. */
    private fun core(appKey: String = context.getString(R.string.SFBX_NOTICE_APP_KEY)): AppConsentCore {
        var ready = false
        // The lambda is the ready callback; the core is returned only after it has run, so no test
        // acts on a core that is still starting.
        val core = AppConsentCore(context, appKey, false) { ready = true }
        idleUntil("onReady") { ready }
        // The listener is added after onReady, so only events from the test's own calls are
        // recorded.
        core.addNoticeListener(listener)
        return core
    }

    /**
     * Turns a success/failure callback pair into a return value: it idles until one of them fires,
     * then returns the value or rethrows the failure, which runCatching in the tests can inspect.
     */
    private fun <T> callback(start: ((T) -> Unit, (Throwable) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        start({ result = Result.success(it) }, { result = Result.failure(it) })
        idleUntil("callback") { result != null }
        return result!!.getOrThrow()
    }

    /**
     * The notice is loaded first because acceptAll and saveConsents act on it; each flow must emit
     * true.
     */
    private fun acceptAllAndSave(core: AppConsentCore, withGeolocation: Boolean = false) = runBlocking {
        core.getNotice(false).first()
        assertTrue(core.acceptAll(withGeolocation).first())
        assertTrue(core.saveConsents().first())
    }

    /**
     * The consent object the server stored for this user, read back after a save.
     */
    private fun savedConsent(core: AppConsentCore) = server.consentState(core.getUserId()).getAsJsonObject("consent")

    @Test
    fun startsWithTheAppKeyAndKeepsItsUserIdWithoutAnAdvertisingId() {
        // Robolectric's device has no Google Play services, so there is no advertising id
        val core = core()
        assertTrue(core.getUserId().isNotBlank())
        assertFalse(core.userIdIsAdId())
        assertTrue(core.isSubjectToGDPR())
        assertTrue(core.needUserConsents())
        assertEquals(1, server.received("/appconsent/apps/ignite-notice-app-key/hello").size)
        // A second core on the same device gets the same user id, so the id is kept across cores.
        assertEquals(core.getUserId(), core().getUserId())
    }

    @Test
    fun checkForUpdateIsTrueUntilTheConsentForTheServedNoticeIsSaved() {
        val core = core()
        // checkForUpdate answers true before a consent is saved for the served notice and false
        // afterwards.
        assertTrue(callback<Boolean> { ok, err -> core.checkForUpdate(ok, err) })
        acceptAllAndSave(core)
        assertFalse(callback<Boolean> { ok, err -> core.checkForUpdate(ok, err) })
        assertFalse(core.needUserConsents())
    }

    @Test
    fun readsTheStoredConsentsAfterAcceptAll() {
        val core = core()
        acceptAllAndSave(core)
        assertTrue(core.consentGiven())
        assertTrue(core.userAcceptAll())
        assertTrue(core.allConsentablesAllowed() && core.allVendorsAllowed() && core.allStacksAllowed())
        assertTrue(core.vendorAllowed(755) && core.extraVendorAllowed("example-analytics"))
        assertTrue(core.consentableAllowed(1, ConsentableType.SPECIAL_FEATURE))
        assertFalse(core.geolocationConsentGiven())
        assertTrue(core.needUserLocationConsents())
        // Geolocation consentables 7 and 8 stay UNDEFINED after an accept-all without geolocation.
        assertEquals(listOf(7, 8), core.getExportConsentable(ConsentStatus.UNDEFINED).filter { it.type.name.startsWith("GEOLOC") }.map { it.id })
        assertEquals("ACCEPT_ALL", savedConsent(core).get("type").asString)
    }

    @Test
    fun listenersHearTheSavedConsentAndLoadingErrors() {
        val core = core()
        runBlocking { core.getNotice(false).first() }
        runBlocking { core.acceptAll(false).first() }
        // This is the callback form of saveConsents; onConsentGiven reaches the listener
        // separately, hence the wait that follows.
        assertTrue(callback<Boolean> { ok, err -> core.saveConsents(ok, err) })
        idleUntil("onConsentGiven") { "given" in events }

        events.clear()
        // A core with an unknown app key still reaches onReady; the failure appears only when the
        // notice is loaded, as a 404.
        val unknown = core("no-such-key")
        val error = runCatching { runBlocking { unknown.getNotice(true).first() } }.exceptionOrNull()
        assertEquals(404, (error as ConsentServerException).code)
        // events was cleared before, so its single entry is the loading error.
        assertTrue(events.toString(), events.single().startsWith("LoadingError: Consent server answered 404"))
    }

    @Test
    fun aSaveForAnOutdatedNoticeIsRefusedAndNotMarkedGiven() {
        val core = core()
        val configDao = CoreInjector.provideConfigDao(context)
        runBlocking { core.getNotice(false).first() }
        // Replacing the stored cmp hash makes the saved consent refer to a notice the server does
        // not serve, and the server answers 409.
        configDao.save(configDao.configuration!!.toBuilder().setCmpHash("outdated").build())
        runBlocking { core.acceptAll(false).first() }
        val error = runCatching { callback<Boolean> { ok, err -> core.saveConsents(ok, err) } }.exceptionOrNull()
        assertEquals(409, (error as ConsentServerException).code)
        // The refused save leaves consent not given.
        assertFalse(core.consentGiven())
        assertTrue(events.toString(), events.single().startsWith("ConsentError: Consent server answered 409"))
    }

    @Test
    fun setsConsentsFromCodeAndSavesThemOnce() {
        val core = core()
        // Id 99 does not appear in the saved consentables checked below, which hold only 1, 2 and
        // 5.
        callback<Unit> { ok, err -> core.setConsentableConsents(mapOf(1 to ConsentStatus.ALLOWED, 2 to ConsentStatus.DISALLOWED, 99 to ConsentStatus.ALLOWED), { ok(Unit) }, err) }
        callback<Unit> { ok, err -> core.setExtraConsentableConsents(mapOf("store_info" to ConsentStatus.ALLOWED), { ok(Unit) }, err) }
        assertTrue(core.consentableAllowed(1, ConsentableType.PURPOSE))
        assertFalse(core.consentableAllowed(2, ConsentableType.PURPOSE))
        assertTrue(core.extraConsentableAllowed("store_info"))
        val consentables = savedConsent(core).getAsJsonObject("consentables")
        assertEquals("{\"1\":\"ALLOWED\",\"2\":\"DISALLOWED\",\"5\":\"ALLOWED\"}", consentables.toString())
        // Two consent posts in total, one for each setter call.
        assertEquals(2, server.received("/appconsent/apps/ignite-notice-app-key/consent").size)
    }

    @Test
    fun savesFloatingPurposesAndKeepsThemPendingOnError() {
        val core = core()
        runBlocking { core.getNotice(false).first() }
        // Before any save the floating purposes need an update; a successful save clears that
        // flag.
        assertTrue(core.isFloatingNeedUpdate())
        core.setFloatingPurposes(mapOf("newsletter" to true))
        callback<Unit> { ok, err -> core.saveFloatingPurposes({ ok(Unit) }, err) }
        assertTrue(core.extraFloatingAllowed("newsletter"))
        assertFalse(core.isFloatingNeedUpdate())
        assertEquals("{\"newsletter\":true}", server.consentState(core.getUserId()).get("floating").toString())

        core.setFloatingPurposes(mapOf("store_info" to true))
        // This second save fails with a ConsentServerException; the core keeps the purposes
        // pending and reports SaveFloatingPurposesCachedError.
        val error = runCatching { callback<Unit> { ok, err -> core.saveFloatingPurposes({ ok(Unit) }, err) } }.exceptionOrNull()
        assertTrue(error is ConsentServerException)
        assertTrue(core.isFloatingNeedUpdate())
        assertTrue(events.toString(), events.single().startsWith("SaveFloatingPurposesCachedError"))
    }

    @Test
    fun savesExternalIds() {
        val core = core()
        core.externalIds = mapOf("crm" to "42")
        callback<Unit> { ok, err -> core.saveExternalIds({ ok(Unit) }, err) }
        assertEquals("{\"crm\":\"42\"}", server.consentState(core.getUserId()).get("externalIds").toString())
    }

    @Test
    fun sendsUserDataToTheExchangeService() {
        val core = core()
        core.xChangeUserData = XChangeUserData.Builder().unstructuredData("[{\"age-range\":\"25-34\"}]").build()
        // sendXchangeData returns before the server has the data, so the test polls the server's
        // state.
        core.sendXchangeData()
        idleUntil("xchange data") { server.consentState(core.getUserId())?.has("xchange") == true }
        assertEquals("[{\"age-range\":\"25-34\"}]", server.consentState(core.getUserId()).getAsJsonObject("xchange").get("unstructuredData").asString)
    }

    @Test
    fun clearsConsentAndCache() {
        val core = core()
        acceptAllAndSave(core)
        core.clearConsents()
        assertFalse(core.consentGiven())
        assertTrue(core.needUserConsents())
        // Counting config requests shows that after clearConsents the notice still comes from the
        // cache, and only clearCache forces a new fetch.
        val configCalls = server.received("/appconsent/apps/ignite-notice-app-key/config").size
        runBlocking { core.getNotice(false).first() }
        assertEquals(configCalls, server.received("/appconsent/apps/ignite-notice-app-key/config").size)
        core.clearCache()
        runBlocking { core.getNotice(false).first() }
        assertEquals(configCalls + 1, server.received("/appconsent/apps/ignite-notice-app-key/config").size)
    }

    @Test
    fun resetsTheConsentWhenTheAdvertisingIdChanges() {
        val first = core()
        acceptAllAndSave(first)
        val oldId = first.getUserId()
        // the device reports a new advertising id
        runBlocking { first.common.checkAdId(flowOf("7d3c1e52-0000-4000-8000-00000000abcd")).collect() }
        val second = core()
        assertNotEquals(oldId, second.getUserId())
        assertEquals("7d3c1e52-0000-4000-8000-00000000abcd", second.getUserId())
        assertFalse(second.consentGiven())
        assertTrue(second.needUserConsents())
    }

    @Test
    fun refusesAllWithoutAcceptingThenAcceptsAllWithGeolocation() {
        val core = core()
        runBlocking {
            core.getNotice(true).first()
            // withoutAccepting saves the type CONTINUE_WITHOUT_ACCEPTING and leaves geolocation
            // consentable 7 out of the saved set.
            assertTrue(core.refuseAll(withoutAccepting = true, allowTracking = false).first())
            assertTrue(core.saveConsents().first())
        }
        assertFalse(core.consentableAllowed(1, ConsentableType.PURPOSE))
        assertFalse(core.userAcceptAll())
        assertEquals("CONTINUE_WITHOUT_ACCEPTING", savedConsent(core).get("type").asString)
        assertFalse(savedConsent(core).getAsJsonObject("consentables").has("7"))

        // Accepting all again, this time with geolocation, saves consentable 8 as ALLOWED and
        // gives geolocation consent.
        acceptAllAndSave(core, withGeolocation = true)
        assertTrue(core.geolocationConsentGiven())
        assertFalse(core.needUserLocationConsents())
        assertEquals("ALLOWED", savedConsent(core).getAsJsonObject("consentables").get("8").asString)
    }
}
