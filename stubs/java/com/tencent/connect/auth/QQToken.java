// Stand-in for the QQ sign-in SDK: the signed-in user's token and, after sign-in, the QQ profile.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private String accessToken, openId;
    private long expireTime;
    private JSONObject profile;

    /** expiresIn is in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expireTime = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }

    public JSONObject getProfile() {
        return profile;
    }

    /**
     * Not on the QQ SDK's token; Tencent stores the sign-in response here.
     */
    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }
}
