package com.android.volley;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the encrypted requests: AES/ECB/PKCS5Padding (the PKCS#7 padding of a 16-byte
 * block) with a 16-character key sent as the csrf-token header, the result in Base64.
 */
public class EncryptTool {

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new random 16-character key (AES-128 as UTF-8 bytes). */
    public static String getRandomKey() {
        StringBuilder sb = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Keeps the scheme, host and port of origin and replaces its path (with its query) by
     * "/" + the URL-encoded Base64 of the path encrypted with key.
     */
    public static String getEncryptUrlPathFromOrigin(String origin, String key) {
        try {
            URL url = new URL(origin);
            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            String encrypted = URLEncoder.encode(encryptDataWithAES_ECB_PKCS7Padding(path, key), "UTF-8");
            String port = url.getPort() == -1 ? "" : ":" + url.getPort();
            return url.getProtocol() + "://" + url.getHost() + port + "/" + encrypted;
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(origin, e);
        }
    }

    /** Base64 (no line breaks) of the UTF-8 data encrypted with AES/ECB/PKCS5Padding. */
    public static String encryptDataWithAES_ECB_PKCS7Padding(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
