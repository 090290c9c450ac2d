package com.iflytek.autoupdate;

public enum UpdateType {
    NoNeed, Recommend, Force, UpdateDirect
}
