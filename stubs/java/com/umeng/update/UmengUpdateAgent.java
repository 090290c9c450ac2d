// Stand-in for the Umeng update SDK: asks the update service about this app's version, answering on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {
    private static final String CHECK_URL = "http://update.umeng.com/check";
    private static boolean autoPopup = true, onlyWifi = true;
    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        UmengUpdateAgent.autoPopup = autoPopup;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        UmengUpdateAgent.onlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        UmengUpdateAgent.listener = listener;
    }

    public static void update(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        if (onlyWifi) {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (net == null || net.getType() != ConnectivityManager.TYPE_WIFI) {
                main.post(() -> answer(context, 2, null));
                return;
            }
        }
        new Thread(() -> {
            UpdateResponse r = check(context);
            main.post(() -> answer(context, r == null ? 3 : r.hasUpdate ? 0 : 1, r));
        }).start();
    }

    private static UpdateResponse check(Context context) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_URL + "?package=" + context.getPackageName() + "&version="
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode).openConnection();
            if (conn.getResponseCode() != 200) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return new UpdateResponse(new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void answer(Context context, int status, UpdateResponse response) {
        boolean popup = status == 0 && autoPopup;
        if (listener != null) listener.onUpdateReturned(status, response);
        if (popup) showUpdateDialog(context, response);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // Shows only the new version and its log with one dismiss button; Umeng's dialog also
        // offers to download and install the update.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("知道了", null)
                .show();
    }
}
