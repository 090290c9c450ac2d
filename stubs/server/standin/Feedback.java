// Stand-in for the Umeng feedback service (fb.umeng.com/feedback): POST {"package", "content"} keeps the message
// for that package; GET ?package=.. answers the JSON array of the replies given to that package.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Feedback implements HttpHandler {
    public static final String HOST = "fb.umeng.com";
    private final Map<String, List<String>> messages = new ConcurrentHashMap<>(), replies = new ConcurrentHashMap<>();

    public List<String> messages(String pkg) {
        return messages.computeIfAbsent(pkg, p -> new CopyOnWriteArrayList<>());
    }

    public void reply(String pkg, String text) {
        replies.computeIfAbsent(pkg, p -> new CopyOnWriteArrayList<>()).add(text);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            JSONObject m = JSON.parseObject(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
            messages(m.getString("package")).add(m.getString("content"));
            StandInServer.send(ex, 200, "application/json; charset=utf-8", m.toJSONString());
        } else {
            String pkg = URLDecoder.decode(ex.getRequestURI().getRawQuery().replaceFirst("^package=", ""), StandardCharsets.UTF_8);
            StandInServer.send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(replies.getOrDefault(pkg, List.of())));
        }
    }
}
