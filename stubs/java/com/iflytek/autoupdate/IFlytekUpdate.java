// Stand-in for the iFlytek update SDK: asks the update service about this app's version and shows the new version.
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.autoupdate.a.UpdateParser;
import com.iflytek.autoupdate.a.UpdateReply;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Here every setParameter pair only becomes an extra query parameter, whereas the iFlytek SDK
 * reads some of its keys as settings, such as how the update is shown.
 */
public class IFlytekUpdate {
    private static final String UPDATE_URL = "http://update.iflytek.com/autoupdate";
    private static IFlytekUpdate instance;
    private final Map<String, String> params = new LinkedHashMap<>();

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) instance = new IFlytekUpdate();
        return instance;
    }

    /** Extra parameters, sent along in the update query. */
    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    /** Answers on a background thread. */
    public void autoUpdate(Context context, IFlytekUpdateListener listener) {
        new Thread(() -> {
            UpdateInfo info = null;
            int code;
            try {
                StringBuilder url = new StringBuilder(UPDATE_URL).append("?package=").append(context.getPackageName())
                        .append("&version=").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                code = conn.getResponseCode();
                if (code == 200) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    }
                    info = UpdateReply.parse(body.toString("UTF-8"));
                    code = UpdateParser.checkCode(body.toString("UTF-8"));
                }
            } catch (Exception e) {
                // Any failure, including an unreachable service, reaches the listener as code -1
                // with no UpdateInfo.
                code = -1;
            }
            listener.onResult(code, info);
        }).start();
    }

    /** Must be called on the main thread. */
    public void showUpdateInfo(Context context, UpdateInfo info) {
        // Always shows a dialog here, where the iFlytek SDK can also show the update as a
        // notification when asked to through setParameter.
        String text = TextUtils.isEmpty(info.getUpdateDetail()) ? info.getUpdateInfo()
                : TextUtils.isEmpty(info.getUpdateInfo()) ? info.getUpdateDetail() : info.getUpdateInfo() + "\n" + info.getUpdateDetail();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (info.getUpdateVersion() == null ? "" : info.getUpdateVersion()))
                .setMessage(text)
                .setNegativeButton("以后再说", null);
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            builder.setPositiveButton("下载", (d, w) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl()))));
        }
        builder.show();
    }
}
