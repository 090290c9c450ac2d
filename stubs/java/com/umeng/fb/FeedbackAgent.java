// Stand-in for the Umeng feedback SDK: opens the feedback screen and fetches the service's replies.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class FeedbackAgent {
    static final String FEEDBACK_URL = "http://fb.umeng.com/feedback";
    static volatile String replies = "";
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    public void sync() {
        sync(context, null);
    }

    /** Fetches the replies in the background, then runs done (if any) on the main thread. */
    static void sync(Context context, Runnable done) {
        String pkg = context.getPackageName();
        new Thread(() -> {
            try {
                JSONArray list = new JSONArray(request(FEEDBACK_URL + "?package=" + URLEncoder.encode(pkg, "UTF-8"), null));
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < list.length(); i++) text.append(list.getString(i)).append('\n');
                replies = text.toString().trim();
                if (done != null) new Handler(Looper.getMainLooper()).post(done);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** GETs url, or POSTs json to it when given; answers the reply's text. */
    static String request(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (json != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        if (status / 100 != 2) throw new IOException("feedback service answered " + status);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }
}
