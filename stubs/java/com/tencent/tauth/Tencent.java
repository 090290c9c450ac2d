// Stand-in for the QQ sign-in SDK: sign-in is the QQ app's activity result (a "response" JSON extra).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;
    private static Tencent instance;
    private static IUiListener loginListener;
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** One instance per app id, so a later logout clears the token of the sign-in. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) instance = new Tencent(appId);
        return instance;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        loginListener = listener;
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("app_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            // The QQ SDK falls back to a web sign-in page instead of this error.
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    /** listener, or the one given to login when null. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener l = listener != null ? listener : loginListener;
        String response = data == null ? null : data.getStringExtra("response");
        if (requestCode != REQUEST_LOGIN || l == null) return;
        if (resultCode != Activity.RESULT_OK || response == null) {
            l.onCancel();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Keeps the whole response as the token's profile, which UserInfo later answers; the
            // QQ SDK sets no profile.
            if (instance != null) instance.token.setProfile(json);
            l.onComplete(json);
        } catch (JSONException e) {
            l.onError(new UiError(-4, "bad response", response));
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
        token.setProfile(null);
    }
}
