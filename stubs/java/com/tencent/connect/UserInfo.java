// Stand-in for the QQ sign-in SDK: the QQ profile (nickname, figureurl_qq_2) given with the sign-in.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        // Answers the stored profile; the QQ SDK fetches it online.
        if (token.isSessionValid() && token.getProfile() != null) {
            listener.onComplete(token.getProfile());
        } else {
            listener.onError(new UiError(100030, "no valid token", null));
        }
    }
}
