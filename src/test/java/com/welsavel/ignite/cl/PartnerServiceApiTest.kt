/*
 * Drives each call of the partner service interface and checks both what reaches the partner's
 * callback and what the test server received. Every test inherits the binding and the calling uid
 * from ServiceLayerTestBase, authenticates first unless a refusal is the point, and passes the
 * returned metadata Bundle, whose partnerMetadata value campaign-7 later appears in answers and
 * UEvents. Answers arrive as JSON through PartnerCallback, whose await methods idle the main
 * looper until the named event has arrived, so engine results are read only after such an await.
 * Error answers carry a numeric code under data.code, which the tests compare directly.
 */
package com.welsavel.ignite.cl

import android.os.Bundle
import com.welsavel.ignite.bl.agent.BroadcastAgentImpl
import com.welsavel.ignite.common.V2Enums
import com.welsavel.ignite.dl.entities.TaskInfoEntity
import com.welsavel.ignite.dl.repositories.task.TaskType
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.welsavel.ignite.bl.managers.TaskManagerV2
import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.util.ReflectionHelpers
import com.welsavel.ignite.dl.daos.TaskInfoDao
import javax.inject.Provider
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The partner-app service API: each sub-job through the bound IgniteRemoteService with the
 * stand-in backend answering.
 */
@RunWith(RobolectricTestRunner::class)
class PartnerServiceApiTest : ServiceLayerTestBase() {
    /** The app's own Hilt component, whose singletons the service uses. */
    private val component get() = (app as GeneratedComponentManager<*>).generatedComponent()


    @Test
    fun authenticateGivesASessionAndWrongCredentialsAreRefused() {
        val metadata = authenticate()
        // The session token must have three dot-separated parts, which means exactly two dots.
        assertTrue(metadata.getString("token")!!.count { it == '.' } == 2)

        val refused = PartnerCallback()
        service.authenticate(CLIENT_ID, "wrong", Bundle(), refused)
        // A wrong secret is answered through onError with code 10, the same code the next test
        // expects for a token that names no session.
        assertEquals(10, refused.await("error").getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun callsWithoutAValidSessionAreRefused() {
        val callback = PartnerCallback()
        service.getApplications(metadata("not-a-session"), Bundle(), callback)
        assertEquals(10, callback.await("error").getAsJsonObject("data").get("code").asInt)
        // No /GetApps request reached the server, so the session is checked before any backend
        // call.
        assertTrue(server.received("/GetApps").isEmpty())
    }

    @Test
    fun installByPackageNameReportsEachStepAndBroadcastsToTheReceiver() {
        val metadata = authenticate()
        val callback = PartnerCallback()
        // The extras Bundle names a broadcast action; the status intents checked below are sent
        // with that action.
        service.install(
            """{"data":{"packageName":"com.example.weatherly"}}""", metadata,
            Bundle().apply { putString("receiver", "com.example.partner.INSTALL_STATUS") }, callback
        )
        val success = callback.await("success")
        assertEquals("com.example.weatherly", success.getAsJsonObject("data").get("packageName").asString)
        // partnerMetadata from the metadata Bundle comes back at the top level of the success
        // answer.
        assertEquals("campaign-7", success.get("partnerMetadata").asString)
        val names = callback.names()
        // Only the first two events have a fixed order; any number of progress events may follow
        // them.
        assertEquals(listOf("scheduled", "start"), names.take(2))
        val progress = callback.events.filter { it.first == "progress" }.map {
            it.second.getAsJsonObject("data").getAsJsonObject("progress")
        }
        // Progress events with eventType 0 must end at 100 percent, and so must the last progress
        // event of any type.
        assertEquals(100.0, progress.last { it.get("eventType").asInt == 0 }.get("percentage").asDouble, 0.0)
        assertEquals(100.0, progress.last().get("percentage").asDouble, 0.0)
        // The APK is fetched from the server exactly once for a single install.
        assertEquals(1, server.received("/files/weatherly.apk").size)

        val broadcasts = shadowOf(app).broadcastIntents.filter { it.action == "com.example.partner.INSTALL_STATUS" }
        // Every status broadcast is addressed to the partner package. The last one carries
        // INSTALLATION_FINISHED in EXTRA_STATUS; a missing extra reads as -1 and fails the check.
        assertTrue(broadcasts.all { it.`package` == PARTNER_PACKAGE })
        assertEquals(
            V2Enums.Broadcast.Status.INSTALLATION_FINISHED.code,
            broadcasts.last().getIntExtra(BroadcastAgentImpl.EXTRA_STATUS, -1)
        )
    }

    @Test
    fun installOfAnApplicationTheBackendDoesNotKnowAnswersWrongAppId() {
        val callback = PartnerCallback()
        service.install("""{"data":{"applicationId":999}}""", authenticate(), Bundle(), callback)
        val error = callback.await("error").getAsJsonObject("data")
        // An applicationId the backend does not know is answered with code 7, and the error echoes
        // the requested applicationId.
        assertEquals(7, error.get("code").asInt)
        assertEquals(999, error.getAsJsonObject("application").get("applicationId").asInt)
    }

    @Test
    fun batchInstallInstallsEveryApplicationOfTheArray() {
        // The metadata names featureVersionCode 2, the same versionCode that version() reports for
        // the installation feature, and the request is a JSON array rather than one object.
        val metadata = authenticate().apply { putInt("featureVersionCode", 2) }
        val callback = PartnerCallback()
        service.install(
            """[{"data":{"applicationId":102}},{"data":{"packageName":"com.example.blockpuzzle"}}]""",
            metadata, Bundle(), callback
        )
        // await with count 2 returns once the second success has arrived. The two items may finish
        // in either order, so the package names are compared as a set.
        callback.await("success", count = 2)
        val installed = callback.events.filter { it.first == "success" }
            .map { it.second.getAsJsonObject("data").get("packageName").asString }.toSet()
        // Item 102 is resolved by id to quicknotes, and the second item by its package name.
        assertEquals(setOf("com.example.quicknotes", "com.example.blockpuzzle"), installed)
    }

    @Test
    fun installByContentUriCopiesTheSharedFileAndInstallsIt() {
        // register makes the provider's content URI readable through the shadow content resolver.
        val uri = ApkFileProvider.register("quicknotes.apk")
        val metadata = authenticate()
        // The description of the shared file goes into the metadata under the content URI itself
        // as the key, naming its original path and its package.
        metadata.putString(uri, """{"initialFileUri":"file:///sdcard/Download/quicknotes.apk","packageName":"com.example.quicknotes"}""")
        val callback = PartnerCallback()
        service.install("""{"data":{"uri":"$uri"}}""", metadata, Bundle(), callback)
        // awaitResult is used instead of await("success") so that an error answer shows up in the
        // failure message.
        val (name, answer) = callback.awaitResult()
        assertEquals("install by uri answered $answer", "success", name)
        assertEquals("com.example.quicknotes", answer.getAsJsonObject("data").get("packageName").asString)
        // No request for that APK reached the server, so the installed bytes came from the shared
        // URI.
        assertTrue(server.received("/files/quicknotes.apk").isEmpty())
    }

    @Test
    fun listApplicationsAnswersTheOutOfBoxCatalog() {
        val callback = PartnerCallback()
        service.getApplications(authenticate(), Bundle(), callback)
        val apps = callback.await("success").getAsJsonObject("data").getAsJsonArray("applications")
            .map { it.asJsonObject.get("APKPackageName").asString }
        // The names are sorted before comparing, so the order in which the catalog lists the apps
        // does not matter.
        assertEquals(listOf("com.example.blockpuzzle", "com.example.quicknotes", "com.example.weatherly"), apps.sorted())
        // The body of the last /GetApps request reports DeviceState outOfBox.
        assertEquals("outOfBox", JsonParser.parseString(server.received("/GetApps").last().body).asJsonObject.get("DeviceState").asString)
    }

    @Test
    fun applicationDetailsAnswersOneApplicationOrAnError() {
        val metadata = authenticate()
        val callback = PartnerCallback()
        // Details can be asked for by applicationId or by packageName; an unknown package name is
        // answered with code 2.
        service.getApplicationDetails("""{"data":{"applicationId":103}}""", metadata, Bundle(), callback)
        val details = callback.await("success").getAsJsonObject("data").getAsJsonObject("application")
        assertEquals("com.example.blockpuzzle", details.get("APKPackageName").asString)

        val missing = PartnerCallback()
        service.getApplicationDetails("""{"data":{"packageName":"com.example.unknown"}}""", metadata, Bundle(), missing)
        assertEquals(2, missing.await("error").getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun inventoryAnswersThePackagesThePartnerMayUpdate() {
        val callback = PartnerCallback()
        service.getInventory(authenticate(), Bundle(), callback)
        val packages = callback.await("success").getAsJsonObject("data").getAsJsonArray("packages")
            .associate { it.asJsonObject.get("packageName").asString to it.asJsonObject.get("versionCode").asLong }
        // Only these two packages, each with its versionCode as a Long, make up the inventory.
        assertEquals(mapOf("com.example.weatherly" to 3L, "com.example.blockpuzzle" to 12L), packages)
    }

    @Test
    fun taskInfoAnswersTheStatusOfAnInstallation() {
        val metadata = authenticate()
        val install = PartnerCallback()
        service.install("""{"data":{"applicationId":101}}""", metadata, Bundle(), install)
        // The taskId returned with the install's success is the key that getTaskInfo takes.
        val taskId = install.await("success").get("taskId").asString

        // a cancel that comes after the install finished leaves its outcome
        // (the service answers such a cancel with nothing: the app's own task manager, as its graph builds it)
        val tasks = ReflectionHelpers.callInstanceMethod<TaskManagerV2>(component, "taskManagerV2")
        // runBlocking waits for cancelTask to return before the status query is sent.
        runBlocking { tasks.cancelTask(taskId) }
        val info = PartnerCallback()
        service.getTaskInfo(taskId, metadata, info)
        // After the late cancel, the status is still 3, the value the finished install left.
        assertEquals(3, info.await("success").get("installationStatus").asInt)

        val unknown = PartnerCallback()
        service.getTaskInfo("not-a-task-id", metadata, unknown)
        // An id that names no task gives code 9.
        assertEquals(9, unknown.await("error").getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun cancelStopsTheCallersTaskAndRefusesAnotherCallersTask() {
        val metadata = authenticate()
        // The DAO is read by reflection from the app's component, so the rows inserted here are
        // the ones the service sees.
        val dao = ReflectionHelpers.getField<Provider<TaskInfoDao>>(component, "taskInfoDaoProvider").get()
        val own = "0f1e2d3c-4b5a-4968-8776-a5b4c3d2e1f0"
        val foreign = "1f1e2d3c-4b5a-4968-8776-a5b4c3d2e1f0"
        runBlocking {
            // The two rows differ in the package they are stored under: own belongs to
            // PARTNER_PACKAGE, and foreign to another app.
            dao.insertOrReplace(TaskInfoEntity(own, TaskType.INSTALL_COMMON, 1, PARTNER_PACKAGE, 101, "com.example.weatherly", null, 40, 0))
            dao.insertOrReplace(TaskInfoEntity(foreign, TaskType.INSTALL_COMMON, 1, "com.example.other", 102, "com.example.quicknotes", null, 40, 0))
        }
        service.cancel(own, metadata, PartnerCallback())
        // The test polls the stored row until its status reads 5, rather than waiting on the
        // cancel callback.
        idleUntil("the cancelled task") { runBlocking { dao.getById(own)?.status == 5 } }
        val info = PartnerCallback()
        service.getTaskInfo(own, metadata, info)
        assertEquals(5, info.await("success").get("installationStatus").asInt)

        val refused = PartnerCallback()
        service.cancel(foreign, metadata, refused)
        // A task stored under another package is refused with code 12.
        assertEquals(12, refused.await("error").getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun propertyAnswersAllowedValuesAndRefusesOthers() {
        val callback = PartnerCallback()
        service.getProperty("mccmnc", authenticate(), Bundle(), callback)
        val property = callback.await("success").getAsJsonObject("data")
        // The allowed property mccmnc answers its value under policyKeyValue.
        assertEquals("310260", property.get("policyKeyValue").asString)

        val limited = PartnerCallback()
        // Remapping the partner uid to com.example.limited changes the calling package, which
        // authenticates below with its own client credentials.
        shadowOf(app.packageManager).setPackagesForUid(PARTNER_UID, "com.example.limited")
        service.getProperty("onedtid", authenticate("limited-client", "limited-secret"), Bundle(), limited)
        // onedtid is refused for that client with code 11.
        assertEquals(11, limited.await("error").getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun versionNamesTheApiAndItsFeatures() {
        // version() returns its JSON directly, without a callback or a session.
        val version = JsonParser.parseString(service.version()).asJsonObject.getAsJsonObject("data")
        assertEquals("1.0.1", version.get("apiVersion").asString)
        assertTrue(version.getAsJsonArray("featureList").any {
            it.asJsonObject.get("name").asString == "installation" && it.asJsonObject.get("versionCode").asInt == 2
        })
    }

    @Test
    fun serviceAnalyticsReachTheUEventEndpoint() {
        val callback = PartnerCallback()
        service.install("""{"data":{"packageName":"com.example.weatherly"}}""", authenticate(), Bundle(), callback)
        callback.awaitResult()
        // The UEvent is checked separately from the install answer, so the test idles the looper
        // again after the result.
        idleUntil("the installation request UEvent") { server.uevents().any { it.contains("ServiceApiInstallationRequested") } }
        val event = server.uevents().first { it.contains("ServiceApiInstallationRequested") }
        assertTrue(event, event.contains("campaign-7") && event.contains(PARTNER_PACKAGE))
    }
}
