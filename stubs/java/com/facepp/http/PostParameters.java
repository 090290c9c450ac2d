// Stand-in for the Face++ SDK: the fields of a request, the picture sent as a file part.
package com.facepp.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostParameters {
    final Map<String, String> attributes = new LinkedHashMap<>();
    byte[] img;

    public PostParameters addAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public PostParameters setImg(byte[] img) {
        this.img = img;
        return this;
    }
}
