// Stand-in for the APICloud MCM REST service (www.apicloud.com/mcm/api): models kept in memory, lists with the
// filter JSON the app sends (where with equality and {"ne":v}, order "field DESC|ASC", skip, limit, include of a
// relation), get one, POST creates (id, createdAt, updatedAt), POST with _method PUT updates, POST
// {model}/{id}/{relation} adds a related object. Answers 401 unless X-APICloud-AppKey follows the key rule.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiCloud implements HttpHandler {
    public static final String HOST = "www.apicloud.com";
    private static final String BASE = "/mcm/api/";
    private final String appId;
    private final String appKey;
    private final Map<String, List<JSONObject>> models = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> relations = new ConcurrentHashMap<>();
    private long clock = System.currentTimeMillis();

    public ApiCloud(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Loads {"model": [objects]}; an object's array fields named in relationNames become its related objects. */
    public ApiCloud load(InputStream seed, String... relationNames) throws IOException {
        JSONObject data = JSON.parseObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
        for (String model : data.keySet()) {
            for (Object o : data.getJSONArray(model)) {
                JSONObject object = (JSONObject) o;
                for (String relation : relationNames) {
                    JSONArray related = (JSONArray) object.remove(relation);
                    if (related != null) {
                        for (Object r : related) {
                            relate(model, object.getString("id"), relation, (JSONObject) r);
                        }
                    }
                }
                create(model, object);
            }
        }
        return this;
    }

    public List<JSONObject> all(String model) {
        return models.computeIfAbsent(model, m -> new CopyOnWriteArrayList<>());
    }

    public List<JSONObject> related(String model, String id, String relation) {
        return relations.computeIfAbsent(model + "/" + id + "/" + relation, k -> new CopyOnWriteArrayList<>());
    }

    public synchronized JSONObject create(String model, JSONObject object) {
        stamp(object);
        object.putIfAbsent("id", UUID.randomUUID().toString().replace("-", ""));
        all(model).add(object);
        return object;
    }

    public synchronized JSONObject relate(String model, String id, String relation, JSONObject object) {
        stamp(object);
        object.putIfAbsent("id", UUID.randomUUID().toString().replace("-", ""));
        related(model, id, relation).add(object);
        return object;
    }

    private void stamp(JSONObject object) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Time moves one millisecond per stamp from when the server started, not with the wall
        // clock, so stamps are unique and strictly ordered; the MCM service stamps the real time.
        String now = iso.format(new Date(++clock));
        object.putIfAbsent("createdAt", now);
        object.put("updatedAt", now);
    }

    public JSONObject find(String model, String id) {
        return all(model).stream().filter(o -> id.equals(o.getString("id"))).findFirst().orElse(null);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!authorized(ex.getRequestHeaders().getFirst("X-APICloud-AppId"), ex.getRequestHeaders().getFirst("X-APICloud-AppKey"))) {
            StandInServer.send(ex, 401, "application/json", "{\"status\":0,\"msg\":\"unauthorized\"}");
            return;
        }
        String[] path = ex.getRequestURI().getPath().substring(BASE.length()).split("/");
        String model = path[0];
        Object answer;
        if (ex.getRequestMethod().equals("GET")) {
            answer = path.length > 1 ? find(model, path[1]) : list(model, filter(ex.getRequestURI().getRawQuery()));
        } else {
            String text = new String(StandInServer.body(ex), StandardCharsets.UTF_8);
            JSONObject body = text.trim().startsWith("{") ? JSON.parseObject(text) : form(text);
            if (path.length > 2) {
                answer = find(model, path[1]) == null ? null : relate(model, path[1], path[2], body);
            } else if (path.length > 1 && "PUT".equals(body.remove("_method"))) {
                answer = update(model, path[1], body);
            } else {
                body.remove("_method");
                answer = create(model, body);
            }
        }
        if (answer == null) {
            StandInServer.send(ex, 404, "application/json; charset=utf-8", "{\"status\":0,\"msg\":\"not found\"}");
        } else {
            StandInServer.send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer));
        }
    }

    private synchronized JSONObject update(String model, String id, JSONObject fields) {
        JSONObject object = find(model, id);
        if (object != null) {
            object.putAll(fields);
            stamp(object);
        }
        return object;
    }

    private List<JSONObject> list(String model, JSONObject filter) {
        JSONObject where = filter.getJSONObject("where");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject object : all(model)) {
            if (where == null || where.entrySet().stream().allMatch(e -> matches(object.get(e.getKey()), e.getValue()))) {
                found.add(object);
            }
        }
        String order = filter.getString("order");
        if (order != null) {
            String[] parts = order.trim().split("\\s+");
            // Values compare as their text, so 10 sorts before 9; the MCM service orders numeric
            // fields by value.
            Comparator<JSONObject> byField = Comparator.comparing(o -> String.valueOf(o.get(parts[0])));
            found.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? byField.reversed() : byField);
        }
        int skip = Math.min(filter.getIntValue("skip"), found.size());
        int limit = filter.containsKey("limit") ? filter.getIntValue("limit") : found.size();
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject object : found.subList(skip, Math.min(found.size(), skip + limit))) {
            JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(object));
            String include = filter.getString("include");
            if (include != null) {
                copy.put(include, related(model, object.getString("id"), include));
            }
            page.add(copy);
        }
        return page;
    }

    private static boolean matches(Object value, Object wanted) {
        if (wanted instanceof JSONObject && ((JSONObject) wanted).containsKey("ne")) {
            return !String.valueOf(((JSONObject) wanted).get("ne")).equals(String.valueOf(value));
        }
        return String.valueOf(wanted).equals(String.valueOf(value));
    }

    private static JSONObject filter(String rawQuery) {
        JSONObject query = form(rawQuery == null ? "" : rawQuery);
        return query.containsKey("filter") ? JSON.parseObject(query.getString("filter")) : new JSONObject();
    }

    private static JSONObject form(String text) {
        JSONObject fields = new JSONObject(new java.util.LinkedHashMap<>());
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private boolean authorized(String id, String key) {
        if (!appId.equals(id) || key == null || !key.contains(".")) {
            return false;
        }
        String time = key.substring(key.indexOf('.') + 1);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((appId + "UZ" + appKey + "UZ" + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return key.equals(hex + "." + time);
        } catch (Exception e) {
            return false;
        }
    }
}
