package com.galrorio.util;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galrorio.TWOFApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that carries the APICloud headers.
 */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-APICloud-AppId", HTTPRequest.APP_ID);
        headers.put("X-APICloud-AppKey", HTTPRequest.getkey());
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers();
    }

    public static void request(Activity activity, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        TWOFApplication.shareApplication(activity).getRequestQueue().add(new MyStringRequest(Method.GET, url, listener, errorListener));
    }
}
