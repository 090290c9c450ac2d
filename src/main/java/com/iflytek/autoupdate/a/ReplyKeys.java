package com.iflytek.autoupdate.a;

// Key names of the update service's JSON reply.
final class ReplyKeys {
    static final String UPDATE_INFO = "update_info";
    static final String UPDATE_DETAIL = "update_detail";
    static final String DOWNLOAD_URL = "download_url";
    static final String UPDATE_VERSION_CODE = "update_version_code";
    static final String UPDATE_VERSION = "update_version";
    static final String FILE_MD5 = "file_md5";
    static final String UPDATE_TYPE = "update_type";
}
