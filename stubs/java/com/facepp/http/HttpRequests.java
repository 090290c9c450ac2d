// Stand-in for the Face++ SDK: multipart POSTs to the Face++ v2 service, answering its JSON reply.
package com.facepp.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {
    private static final String BOUNDARY = "----FaceppBoundary7MA4YWxkTrZu0gW";
    private final String apiKey, apiSecret, server;

    public HttpRequests(String apiKey, String apiSecret, boolean isCN, boolean isDebug) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        server = (isDebug ? "http" : "https") + "://" + (isCN ? "apicn" : "apius") + ".faceplusplus.com/v2/";
    }

    public JSONObject detectionDetect(PostParameters params) throws IOException, JSONException {
        return request("detection/detect", params);
    }

    public JSONObject recognitionCompare(PostParameters params) throws IOException, JSONException {
        return request("recognition/compare", params);
    }

    private JSONObject request(String path, PostParameters params) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (OutputStream out = conn.getOutputStream()) {
            part(out, "api_key", apiKey);
            part(out, "api_secret", apiSecret);
            for (Map.Entry<String, String> e : params.attributes.entrySet()) part(out, e.getKey(), e.getValue());
            if (params.img != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"img.jpg\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(params.img);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
        }
        String text = body.toString("UTF-8");
        // Any status but 200 throws IOException carrying the body, where the Face++ SDK throws its
        // own FaceppParseException.
        if (status != 200) throw new IOException("Face++ " + path + " answered " + status + ": " + text);
        return new JSONObject(text);
    }

    private static void part(OutputStream out, String name, String value) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
