// Stand-in for the Qiniu upload service: uc.qbox.me /v2/query names the upload hosts (up.qiniup.com, backup
// upload.qiniup.com) for the AK's bucket; a multipart POST to an upload host with file, key and token stores the
// file in Pictures under the key when the token is AK:urlsafe_base64(HMAC-SHA1(SK, policy)):policy, the policy's
// scope being the bucket (or bucket:key) and its deadline not past; any other token is refused with 401.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Qiniu implements HttpHandler {
    public static final String UC = "uc.qbox.me", UP = "*.qiniup.com";
    private final String ak, sk, bucket;
    private final Pictures pictures;

    public Qiniu(String ak, String sk, String bucket, Pictures pictures) {
        this.ak = ak;
        this.sk = sk;
        this.bucket = bucket;
        this.pictures = pictures;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        Map<String, byte[]> p = Facepp.params(ex);
        if (ex.getRequestURI().getPath().equals("/v2/query")) {
            if (!ak.equals(Facepp.text(p, "ak")) || !bucket.equals(Facepp.text(p, "bucket"))) {
                StandInServer.send(ex, 612, "application/json", "{\"error\":\"no such bucket\"}");
                return;
            }
            String hosts = "{\"main\":[\"up.qiniup.com\"],\"backup\":[\"upload.qiniup.com\"]}";
            StandInServer.send(ex, 200, "application/json", "{\"ttl\":86400,\"up\":{\"acc\":" + hosts + ",\"src\":" + hosts
                    + ",\"old_acc\":" + hosts + ",\"old_src\":" + hosts + "}}");
            return;
        }
        String key = Facepp.text(p, "key");
        if (!valid(String.valueOf(Facepp.text(p, "token")), key)) {
            StandInServer.send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        // An upload with no key fails here, because the map takes no null key, unlike Qiniu, which
        // names such a file by its hash.
        pictures.put(key, p.get("file"));
        JSONObject answer = new JSONObject();
        answer.put("key", key);
        // The answer carries only the key, while Qiniu's default answer also gives the file's
        // hash.
        StandInServer.send(ex, 200, "application/json", answer.toJSONString());
    }

    private boolean valid(String token, String key) {
        String[] parts = token.split(":");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)));
            JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            String scope = policy.getString("scope");
            return parts.length == 3 && parts[0].equals(ak) && parts[1].equals(sign)
                    && (scope.equals(bucket) || scope.equals(bucket + ":" + key))
                    && policy.getLongValue("deadline") >= System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }
}
