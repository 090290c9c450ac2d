// Stand-in for the Umeng update SDK: the update service's reply.
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
    public final boolean hasUpdate;
    /**
     * Umeng's also carries the download path.
     */
    public final String version, updateLog;

    UpdateResponse(JSONObject json) {
        hasUpdate = json.optBoolean("update");
        version = json.optString("version");
        updateLog = json.optString("updateLog");
    }
}
