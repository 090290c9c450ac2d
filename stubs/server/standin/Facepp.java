// Stand-in for the Face++ v2 service (apicn.faceplusplus.com) and its star pictures (www.faceplusplus.com.cn).
// Face rule: a pixel is bright when its luma is at least 128; each run of adjacent columns holding bright pixels,
// boxed by the rows of its bright pixels, is a face when the box is at least 16 px wide, at least as tall as wide
// and its upper half is not darker than its lower half (upright, the mouth low), so a dark picture or a sideways
// or upside-down face gives none and two heads side by side give two.
// Landmarks sit at fixed shares of the box; positions are percentages of the frame. From the box's pixels:
// age = 70 - 60 * mean luma / 255, smiling = percentage of dark pixels in its lower third, gender Female when the
// mean red exceeds the mean blue by more than 48, else Male. Each face keeps an 8x8 grid of mean lumas; the
// similarity of two faces is 100 - 100 * mean |difference| / 255 over the grid's rows (eyebrow rows 1-2, eye 2-3,
// nose 4-5, mouth 6-7). The face set starlib3 is the pictures under stubs/server/stars/Name/file, tag "file|Name".
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Facepp implements HttpHandler {
    public static final String HOST = "apicn.faceplusplus.com", PICTURES = "www.faceplusplus.com.cn";
    private static final File STARS = new File("stubs/server/stars");
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, double[]> faces = new ConcurrentHashMap<>();
    private Map<String, String> stars;

    /** Takes the accepted api_key, api_secret pairs. */
    public Facepp(String... keyPairs) {
        for (int i = 0; i < keyPairs.length; i += 2) {
            keys.put(keyPairs[i], keyPairs[i + 1]);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, byte[]> p = params(ex);
        String key = text(p, "api_key");
        if (key == null || !keys.containsKey(key) || !keys.get(key).equals(text(p, "api_secret"))) {
            error(ex, 401, "AUTHENTICATION_ERROR");
            return;
        }
        JSONObject answer = new JSONObject(true);
        if (path.endsWith("/detection/detect")) {
            // Only an uploaded img is read; Face++ v2 also takes a url parameter, which here ends
            // in this format error.
            BufferedImage img = p.containsKey("img") ? ImageIO.read(new ByteArrayInputStream(p.get("img"))) : null;
            if (img == null) {
                error(ex, 400, "IMAGE_ERROR_UNSUPPORTED_FORMAT");
                return;
            }
            String attributes = text(p, "attribute");
            // Defaults to gender, age and smiling where Face++ v2 adds race, and the mode
            // parameter is ignored, so oneface still answers every face found.
            answer.put("face", detect(img, attributes == null ? "gender,age,smiling" : attributes));
            // Face++ v2 also answers img_id and url, which this reply lacks.
            answer.put("img_width", img.getWidth());
            answer.put("img_height", img.getHeight());
        } else if (path.endsWith("/recognition/compare")) {
            double[] a = faces.get(String.valueOf(text(p, "face_id1"))), b = faces.get(String.valueOf(text(p, "face_id2")));
            if (a == null || b == null) {
                error(ex, 400, "INVALID_FACE_ID");
                return;
            }
            answer.put("similarity", similarity(a, b, 0, 8));
            JSONObject parts = new JSONObject(true);
            parts.put("eyebrow", similarity(a, b, 1, 3));
            parts.put("eye", similarity(a, b, 2, 4));
            parts.put("nose", similarity(a, b, 4, 6));
            parts.put("mouth", similarity(a, b, 6, 8));
            answer.put("component_similarity", parts);
        } else if (path.endsWith("/recognition/search")) {
            double[] a = faces.get(String.valueOf(text(p, "key_face_id")));
            if (a == null || !"starlib3".equals(text(p, "faceset_name"))) {
                error(ex, 400, a == null ? "INVALID_FACE_ID" : "INVALID_FACESET");
                return;
            }
            JSONArray candidates = new JSONArray();
            for (Map.Entry<String, String> star : stars().entrySet()) {
                JSONObject c = new JSONObject(true);
                c.put("face_id", star.getKey());
                c.put("similarity", similarity(a, faces.get(star.getKey()), 0, 8));
                c.put("tag", star.getValue());
                candidates.add(c);
            }
            candidates.sort(Comparator.comparing(c -> -((JSONObject) c).getDoubleValue("similarity")));
            String count = text(p, "count");
            answer.put("candidate", candidates.subList(0, Math.min(candidates.size(), count == null ? 3 : Integer.parseInt(count))));
        } else {
            error(ex, 404, "API_NOT_FOUND");
            return;
        }
        answer.put("session_id", UUID.randomUUID().toString().replace("-", ""));
        StandInServer.send(ex, 200, "application/json; charset=utf-8", answer.toJSONString());
    }

    /** The star pictures, at http://www.faceplusplus.com.cn/assets/demo-img2/Name/file. */
    public void pictures(HttpExchange ex) throws IOException {
        File file = new File(STARS, ex.getRequestURI().getPath().replaceFirst("^/assets/demo-img2/", ""));
        if (file.isFile()) {
            StandInServer.send(ex, 200, "image/" + (file.getName().endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(file.toPath()));
        } else {
            StandInServer.send(ex, 404, "text/plain", "no picture " + file);
        }
    }

    private JSONArray detect(BufferedImage img, String attributes) {
        int w = img.getWidth(), h = img.getHeight();
        JSONArray found = new JSONArray();
        for (int x0 = 0; x0 < w; x0++) {
            int x1 = x0, y0 = h, y1 = -1;
            for (; x1 < w; x1++) {
                int top = -1, bottom = -1;
                for (int y = 0; y < h; y++) {
                    if (luma(img.getRGB(x1, y)) >= 128) {
                        bottom = y;
                        top = top < 0 ? y : top;
                    }
                }
                if (top < 0) {
                    break;
                }
                y0 = Math.min(y0, top);
                y1 = Math.max(y1, bottom);
            }
            int bw = x1 - x0, bh = y1 - y0 + 1;
            long lowerDarker = 0;
            for (int y = y0; y < y0 + bh / 2 * 2; y++) {
                for (int x = x0; x < x1; x++) {
                    lowerDarker += (y < y0 + bh / 2 ? 1 : -1) * luma(img.getRGB(x, y));
                }
            }
            if (bw >= 16 && bh >= bw && lowerDarker >= 0) {
                found.add(face(img, x0, y0, bw, bh, attributes));
            }
            x0 = x1;
        }
        return found;
    }

    private JSONObject face(BufferedImage img, int x0, int y0, int bw, int bh, String attributes) {
        double w = img.getWidth() / 100.0, h = img.getHeight() / 100.0;
        long luma = 0, red = 0, blue = 0, dark = 0, lower = 0;
        double[] grid = new double[64], cells = new double[64];
        for (int y = y0; y < y0 + bh; y++) {
            for (int x = x0; x < x0 + bw; x++) {
                int rgb = img.getRGB(x, y), l = luma(rgb);
                luma += l;
                red += rgb >> 16 & 0xff;
                blue += rgb & 0xff;
                int cell = (y - y0) * 8 / bh * 8 + (x - x0) * 8 / bw;
                grid[cell] += l;
                cells[cell]++;
                if (y >= y0 + bh * 2 / 3) {
                    lower++;
                    dark += l < 128 ? 1 : 0;
                }
            }
        }
        for (int i = 0; i < 64; i++) {
            grid[i] /= cells[i];
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        faces.put(id, grid);
        long n = (long) bw * bh;
        JSONObject attribute = new JSONObject(true);
        // Each attribute holds only value; Face++ v2 also gives age a range and gender a
        // confidence.
        if (attributes.contains("age")) {
            attribute.put("age", value(Math.round(70 - 60.0 * luma / n / 255)));
        }
        if (attributes.contains("gender")) {
            attribute.put("gender", value(red - blue > 48 * n ? "Female" : "Male"));
        }
        if (attributes.contains("smiling")) {
            attribute.put("smiling", value(round(100.0 * dark / Math.max(1, lower))));
        }
        JSONObject position = new JSONObject(true);
        position.put("center", point((x0 + bw / 2.0) / w, (y0 + bh / 2.0) / h));
        position.put("eye_left", point((x0 + bw * 0.3) / w, (y0 + bh * 0.38) / h));
        position.put("eye_right", point((x0 + bw * 0.7) / w, (y0 + bh * 0.38) / h));
        position.put("nose", point((x0 + bw / 2.0) / w, (y0 + bh * 0.6) / h));
        position.put("mouth_left", point((x0 + bw * 0.35) / w, (y0 + bh * 0.78) / h));
        position.put("mouth_right", point((x0 + bw * 0.65) / w, (y0 + bh * 0.78) / h));
        position.put("width", round(bw / w));
        position.put("height", round(bh / h));
        JSONObject face = new JSONObject(true);
        face.put("attribute", attribute);
        face.put("face_id", id);
        face.put("position", position);
        face.put("tag", "");
        return face;
    }

    /** The face set, face_id to tag, detected once from the star pictures (first face of each). */
    private synchronized Map<String, String> stars() throws IOException {
        if (stars == null) {
            stars = new HashMap<>();
            for (File dir : STARS.listFiles(File::isDirectory)) {
                for (File file : dir.listFiles()) {
                    JSONArray found = detect(ImageIO.read(file), "");
                    if (!found.isEmpty()) {
                        stars.put(found.getJSONObject(0).getString("face_id"), file.getName() + "|" + dir.getName());
                    }
                }
            }
        }
        return stars;
    }

    private static double similarity(double[] a, double[] b, int fromRow, int toRow) {
        double sum = 0;
        for (int i = fromRow * 8; i < toRow * 8; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return round(100 - 100 * sum / ((toRow - fromRow) * 8) / 255);
    }

    private static int luma(int rgb) {
        return ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    private static double round(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    private static JSONObject value(Object v) {
        JSONObject o = new JSONObject();
        o.put("value", v);
        return o;
    }

    private static JSONObject point(double x, double y) {
        JSONObject o = new JSONObject(true);
        o.put("x", round(x));
        o.put("y", round(y));
        return o;
    }

    static String text(Map<String, byte[]> p, String name) {
        return p.containsKey(name) ? new String(p.get(name), StandardCharsets.UTF_8) : null;
    }

    private static void error(HttpExchange ex, int status, String error) throws IOException {
        // Face++ v2 errors also carry a numeric error_code; this body names the error only.
        StandInServer.send(ex, status, "application/json", "{\"error\":\"" + error + "\"}");
    }

    /** The query's fields and the body's (url-encoded or multipart, its boundary read leniently: quotes dropped). */
    static Map<String, byte[]> params(HttpExchange ex) throws IOException {
        Map<String, byte[]> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(StandInServer.body(ex), StandardCharsets.ISO_8859_1);
        for (String form : new String[]{query, type.startsWith("application/x-www-form-urlencoded") ? body : null}) {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split > 0 && name.find() && name.start() < split) {
                    p.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return p;
    }
}
