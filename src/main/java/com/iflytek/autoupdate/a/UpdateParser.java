/*
 * Turns a JSON update-check reply into an UpdateInfo. parseMap flattens the top-level JSON object
 * into a string map, and buildUpdateInfo reads the fields keyed by ReplyKeys from that map.
 * checkCode runs the same parse only to report whether the reply is valid. When the type resolves
 * to NoNeed, only the update type is set.
 */
package com.iflytek.autoupdate.a;

import android.text.TextUtils;

import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpdateParser {

    static UpdateInfo parse(String content) {
        // Returns null for null or empty input, and also, through buildUpdateInfo, for text that
        // is not a JSON object.
        return content == null || content.length() <= 0 ? null : buildUpdateInfo(content);
    }

    // 为0时，json格式合法。20004时，json不合法
    public static int checkCode(String content) {
        // Null or empty content also gives 20004, because parseMap returns null for it.
        return (null == parseMap(content)) ? 20004 : 0;
    }

    private static UpdateInfo buildUpdateInfo(String content) {
        HashMap<String, String> map = parseMap(content);
        if (map == null)
            return null;

        UpdateInfo update = new UpdateInfo();
        update.setUpdateType(toUpdateType(map.get(ReplyKeys.UPDATE_TYPE)));

        if (UpdateType.NoNeed != update.getUpdateType()) {
            update.setUpdateInfo(map.get(ReplyKeys.UPDATE_INFO));
            update.setUpdateDetail(map.get(ReplyKeys.UPDATE_DETAIL));
            update.setUpdateVersion(map.get(ReplyKeys.UPDATE_VERSION));
            update.setUpdateVersionCode(map.get(ReplyKeys.UPDATE_VERSION_CODE));
            update.setDownloadUrl(map.get(ReplyKeys.DOWNLOAD_URL));
            update.setFileMd5(map.get(ReplyKeys.FILE_MD5));
        }

        return update;
    }

    private static HashMap<String, String> parseMap(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(new JSONTokener(content));
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // On Android, getString gives the text form of a number, so a type of 2 or "2"
                // both map to Force.
                String value = json.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // Any JSON error drops the entries read so far, so the whole reply counts as invalid.
            map = null;
        }
        return map;
    }

    private static UpdateType toUpdateType(String type) {
        // "1" is Recommend, "2" is Force and "3" is UpdateDirect; anything else, including a
        // missing key (null), is NoNeed.
        return "1".equals(type) ? UpdateType.Recommend : "2".equals(type) ? UpdateType.Force : "3".equals(type) ? UpdateType.UpdateDirect : UpdateType.NoNeed;
    }
}
