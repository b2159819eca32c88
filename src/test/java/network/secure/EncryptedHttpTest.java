/*
 * Sends an encrypted POST and a GET through EncryptedHttp to the stub server. The POST must come
 * back as a JSON echo of its path and body, and the GET of the report endpoint must answer "ok".
 */
package network.secure;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.ConfigStore;
import http.HttpResponse;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** Encrypted requests to the maker's API (the stub server decrypts them with the csrf-token key). */
@RunWith(RobolectricTestRunner.class)
public class EncryptedHttpTest {

    @Test
    public void postEncryptedAndGet_reachTheServerAndReturnItsAnswer() {
        StubServer.start();
        String report = ConfigStore.getInstance().getString("REPORT_SERVER", "");
        String origin = report.replace("/report", "");

        HttpResponse post = EncryptedHttp.postEncrypted(origin + "/api/user/login?v=1", 5000, "user=player&pass=a b");
        assertEquals(200, post.getStatus());
        JsonObject echo = JsonParser.parseString(post.getBody()).getAsJsonObject();
        assertEquals("/api/user/login?v=1", echo.get("path").getAsString());
        // The body must come back unchanged, its space included.
        assertEquals("user=player&pass=a b", echo.get("body").getAsString());

        HttpResponse get = EncryptedHttp.get(report + "?event=encrypted_get", 5000);
        assertEquals(200, get.getStatus());
        assertEquals("ok", get.getBody());
    }
}
