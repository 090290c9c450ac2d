package com.galrorio;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrorio.model.User;
import com.galrorio.util.MyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * APICloud MCM REST: models item (its relation item_comment_item holds CommentItem), customer and
 * fun.
 */
public class Op4apicloud {
    static final String API = "http://www.apicloud.com/mcm/api/";

    /**
     * Feed: items whose states is not 1, newest first, 20 from skip (the filter of MainActivity.getItem);
     * page is not part of the filter.
     */
    public static String getMainShowUrl(int skip, int page) {
        return API + "item?filter={\"where\":{\"states\":{\"ne\":1}},\"order\":\"createdAt%20DESC\",\"skip\":"
                + skip + ",\"limit\":20,\"include\":\"item_comment_item\"}";
    }

    public static String getFunMainUrl(int skip, int page) {
        return API + "fun?filter={\"order\":\"createdAt%20DESC\",\"skip\":" + skip + ",\"limit\":20}";
    }

    /**
     * The login user's own items that are not hidden (states 1).
     */
    public static String getMyFaceUrl(int skip, Activity activity) {
        return API + "item?filter={\"where\":{\"userid\":\"" + TWOFApplication.shareApplication(activity).getLoginUser().getId()
                + "\",\"states\":{\"ne\":1}},\"order\":\"createdAt%20DESC\",\"skip\":" + skip
                + ",\"limit\":20,\"include\":\"item_comment_item\"}";
    }

    public static String getMyFacedUrl(String id) {
        return API + "item/" + id;
    }

    public static String getCustomeruserbycId(String customer_id) {
        return API + "customer?filter={\"where\":{\"customer_id\":\"" + customer_id + "\"}}";
    }

    public static String getCreateCustomeruser() {
        return API + "customer";
    }

    public static void createClassItem(Activity activity, Map<String, String> model, String url,
                                       Listener<JSONObject> listener, ErrorListener errorListener) {
        post(activity, url, new JSONObject(model), listener, errorListener);
    }

    /**
     * Stores a comment at (position_x, position_y), percentages of the picture width, on the item.
     * Only commentype 0 counts as a user comment.
     */
    public static void upLoadDetialItem(Activity activity, int position_y, int position_x, String message,
                                        String itemId, int islift, int commentype) {
        Map<String, Object> comment = new HashMap<>();
        comment.put("message", message);
        comment.put("position_x", position_x);
        comment.put("position_y", position_y);
        comment.put("islift", islift);
        comment.put("commentype", commentype);
        User user = TWOFApplication.shareApplication(activity).getLoginUser();
        if (user != null && user.getId() != null) {
            comment.put("user_id", user.getId());
        }
        post(activity, API + "item/" + itemId + "/item_comment_item", new JSONObject(comment), null, null);
    }

    private static void post(Activity activity, String url, JSONObject body, Listener<JSONObject> listener,
                             ErrorListener errorListener) {
        TWOFApplication.shareApplication(activity).getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return MyStringRequest.headers();
            }
        });
    }
}
