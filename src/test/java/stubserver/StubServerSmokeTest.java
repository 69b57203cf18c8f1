package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.ignite.network.MockServerSSLHelper;

import android.content.pm.PackageInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Guards what every backend job of the app needs from the stand-in: under Robolectric, an HttpsURLConnection trusting
 * the stand-in through the app's mock-server hook (MockServerSSLHelper) reaches it, GetApps answers the catalog, and
 * the catalog's APKs are ones the installer path can read.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerSmokeTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getAppsOverHttpsAnswersTheCatalogForTheDeviceState() throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.baseUrl() + "/GetApps").openConnection();
        c.setSSLSocketFactory(MockServerSSLHelper.createSslSocketFactory());
        c.setHostnameVerifier(MockServerSSLHelper.getMockServerHostNameVerifier());
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"DeviceState\":\"optInFota\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(100, answer.get("ResultCode").getAsInt());
        assertEquals(2, answer.getAsJsonArray("Applications").size());
        assertTrue(answer.getAsJsonArray("Applications").get(0).getAsJsonObject().get("DownloadUrl").getAsString().startsWith(server.baseUrl()));
        assertEquals(1, server.received("/GetApps").size());

        // the catalog's APK, as downloaded, is one the installer path can read (package name as in the catalog)
        JsonObject app = answer.getAsJsonArray("Applications").get(0).getAsJsonObject();
        HttpsURLConnection d = (HttpsURLConnection) new URL(app.get("DownloadUrl").getAsString()).openConnection();
        d.setSSLSocketFactory(MockServerSSLHelper.createSslSocketFactory());
        d.setHostnameVerifier(MockServerSSLHelper.getMockServerHostNameVerifier());
        File apk = File.createTempFile("catalog", ".apk");
        Files.write(apk.toPath(), d.getInputStream().readAllBytes());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals(app.get("APKPackageName").getAsString(), info.packageName);
        apk.delete();
    }
}
