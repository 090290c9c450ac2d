package com.galrorio;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galrorio.model.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The login user is kept as JSON in SharedPreferences; values hand objects between screens; one
 * request queue serves every screen.
 */
public class TWOFApplication extends Application {
    private final Map<String, Object> values = new HashMap<>();
    private User loginUser;
    private RequestQueue requestQueue;

    /** Started once, with its dispatcher threads, for the life of the app. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public static TWOFApplication shareApplication(Context context) {
        return (TWOFApplication) context.getApplicationContext();
    }

    public User getLoginUser() {
        if (loginUser == null) {
            loginUser = new Gson().fromJson(getSharedPreferences("login", MODE_PRIVATE).getString("user", null), User.class);
        }
        return loginUser;
    }

    public void setLoginUser(User user) {
        loginUser = user;
        getSharedPreferences("login", MODE_PRIVATE).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void putValues(String key, Object value) {
        values.put(key, value);
    }

    public Object getValues(String key) {
        return values.get(key);
    }

    public Object removeValues(String key) {
        return values.remove(key);
    }
}
