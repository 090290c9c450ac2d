// Stand-in for the update services of the iFlytek update SDK (update.iflytek.com/autoupdate) and of Umeng update
// (update.umeng.com/check), both GET ?package=..&version=<versionCode>. Rule: the newest version published for the
// package is an update when its code is above the one sent. iFlytek gets {"update_type": "1" (recommend) or "0",
// update_version, update_version_code, update_info}, Umeng {"update", "version", "updateLog"}. A failWith status
// other than 0 is answered instead.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Updates implements HttpHandler {
    public static final String IFLYTEK = "update.iflytek.com", UMENG = "update.umeng.com";
    private final Map<String, JSONObject> newest = new ConcurrentHashMap<>();
    public volatile int failWith;

    public void publish(String pkg, int versionCode, String versionName, String text) {
        JSONObject v = new JSONObject().fluentPut("code", versionCode).fluentPut("name", versionName).fluentPut("text", text);
        newest.merge(pkg, v, (old, now) -> now.getIntValue("code") > old.getIntValue("code") ? now : old);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (failWith != 0) {
            StandInServer.send(ex, failWith, "text/plain", "failed");
            return;
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        JSONObject v = newest.get(q.get("package"));
        boolean update = v != null && v.getIntValue("code") > Integer.parseInt(q.get("version"));
        JSONObject answer = ex.getRequestURI().getPath().equals("/check")
                ? new JSONObject().fluentPut("update", update)
                : new JSONObject().fluentPut("update_type", update ? "1" : "0");
        if (update) {
            answer.fluentPut("update_version", v.getString("name")).fluentPut("update_version_code", v.getString("code"))
                    .fluentPut("update_info", v.getString("text")).fluentPut("version", v.getString("name"))
                    .fluentPut("updateLog", v.getString("text"));
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", answer.toJSONString());
    }
}
