package com.iflytek.autoupdate.a;

// Key names of the update service's JSON reply.
final class c {
    static final String n = "update_info";
    static final String o = "update_detail";
    static final String p = "download_url";
    static final String q = "update_version_code";
    static final String r = "update_version";
    static final String s = "file_md5";
    static final String t = "update_type";
}
