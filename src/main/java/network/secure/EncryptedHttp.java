/*
 * Sends HTTP calls through a RequestBuilder from HttpClientFactory. postEncrypted makes one random
 * key per call, sends it as the csrf-token header, and uses it both to derive the URL path and to
 * AES-encrypt the form body. get sends a plain request.
 */
package network.secure;

import com.android.volley.EncryptTool;

import http.HttpResponse;
import http.RequestBuilder;

import java.nio.charset.Charset;

public class EncryptedHttp {

    public static HttpResponse postEncrypted(String origin, int timeout, String params) {

        // The header, the derived path and the encrypted body must all use this same key.
        String token = EncryptTool.getRandomKey();

        RequestBuilder builder = HttpClientFactory.create();
        builder.setTimeout(timeout);
        builder.addHeader("csrf-token", token);

        String encryptUrlPath = EncryptTool.getEncryptUrlPathFromOrigin(origin, token);
        String value = EncryptTool.encryptDataWithAES_ECB_PKCS7Padding(params, token);
        // The body is the encrypted text converted to UTF-8 bytes.
        return builder.post(encryptUrlPath, "application/x-www-form-urlencoded;charset=UTF-8", value.getBytes(Charset.forName("UTF-8")));

    }

    public static HttpResponse get(String origin, int timeout) {
        RequestBuilder builder = HttpClientFactory.create();
        builder.setTimeout(timeout);

        return builder.get(origin, null);
    }
}
