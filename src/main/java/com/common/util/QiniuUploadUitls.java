package com.common.util;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a picture file to the Qiniu bucket; the listener gets its download url.
 */
public class QiniuUploadUitls {
    private static final String AK = "YOUR_QINIU_AK";
    private static final String SK = "YOUR_QINIU_SK";
    private static final String BUCKET = "faceimg";
    private static final String DOMAIN = "faceimg.qiniudn.com";
    private static QiniuUploadUitls instance;
    private final UploadManager uploadManager = new UploadManager();

    public static synchronized QiniuUploadUitls getInstance() {
        if (instance == null) {
            instance = new QiniuUploadUitls();
        }
        return instance;
    }

    public void uploadImage(String path, QiniuUploadUitlsListener listener) {
        uploadManager.put(path, UUID.randomUUID() + ".jpg", token(), (key, info, response) -> {
            if (info.isOK()) {
                listener.onSucess("http://" + DOMAIN + "/" + key);
            } else {
                listener.onError(info.statusCode, info.error);
            }
        }, new UploadOptions(null, null, false, (key, percent) -> listener.onProgress((int) (percent * 100)), null));
    }

    /**
     * Upload token: AK:urlsafe_base64(HMAC-SHA1(SK, policy)):policy, policy being the url-safe
     * base64 put policy for the bucket, valid one hour.
     */
    private static String token() {
        String policy = UrlSafeBase64.encodeToString("{\"scope\":\"" + BUCKET + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return AK + ":" + UrlSafeBase64.encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface QiniuUploadUitlsListener {
        void onSucess(String fileUrl);

        void onError(int errorCode, String msg);

        void onProgress(int progress);
    }
}
