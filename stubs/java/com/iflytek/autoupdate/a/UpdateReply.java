// Stand-in for the iFlytek update SDK: hands the update service's reply to the package's own UpdateParser.
package com.iflytek.autoupdate.a;

import com.iflytek.autoupdate.UpdateInfo;

public final class UpdateReply {
    public static UpdateInfo parse(String content) {
        return UpdateParser.parse(content);
    }
}
