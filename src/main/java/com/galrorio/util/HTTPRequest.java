package com.galrorio.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HTTPRequest {
    public static final String APP_ID = "YOUR_APICLOUD_APP_ID";
    private static final String APP_KEY = "YOUR_APICLOUD_APP_KEY";

    /**
     * The X-APICloud-AppKey value: SHA-1 hex of appId + "UZ" + appKey + "UZ" + now, then "." + now
     * (ms).
     */
    public static String getkey() {
        long now = System.currentTimeMillis();
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest((APP_ID + "UZ" + APP_KEY + "UZ" + now).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, sha)) + "." + now;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
