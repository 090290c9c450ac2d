package com.common.util;

public class QiniuUploadUitls {

    public interface QiniuUploadUitlsListener {
        void onSucess(String fileUrl);

        void onError(int errorCode, String msg);

        void onProgress(int progress);
    }
}
