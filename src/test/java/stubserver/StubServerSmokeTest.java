package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.ignite.network.MockServerSSLHelper;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Guards what every backend job of the app needs from the stand-in: under Robolectric, an HttpsURLConnection trusting
 * the stand-in through the app's mock-server hook (MockServerSSLHelper) reaches it, and GetApps answers the catalog.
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
    }
}
