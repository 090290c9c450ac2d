package com.galrorio.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FunMode {
    private String image;
    private String title;
    private String content;
    private String url;

    public static List<FunMode> arrayfunModeFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<FunMode>>() {
        }.getType());
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
