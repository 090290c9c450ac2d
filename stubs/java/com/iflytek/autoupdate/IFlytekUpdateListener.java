// Stand-in for the iFlytek update SDK: the update check's answer, 0 with the info or an error code with null.
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    void onResult(int errorcode, UpdateInfo result);
}
