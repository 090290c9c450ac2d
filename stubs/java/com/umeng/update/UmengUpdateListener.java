// Stand-in for the Umeng update SDK: the update check's answer (0 update, 1 none, 2 not on wifi, 3 time out / failure).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
