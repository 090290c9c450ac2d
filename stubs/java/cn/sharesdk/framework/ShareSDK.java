// Stand-in for ShareSDK: sharing goes through Android's own share sheet, which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Does nothing here, while the real ShareSDK call sets the SDK up before any sharing.
     */
    public static void initSDK(Context context) {
    }
}
