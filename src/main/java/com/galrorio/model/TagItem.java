package com.galrorio.model;

/**
 * A label on a picture: x and y are percentages of the picture's width. Left means the label
 * starts at the point and runs to the right.
 */
public class TagItem {
    private int type;
    private String name;
    private float x;
    private float y;
    private boolean left = true;

    public TagItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public TagItem(int type, String name, float x, float y, boolean left) {
        this(type, name);
        this.x = x;
        this.y = y;
        this.left = left;
    }

    public String getTrueName() {
        return name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isLeft() {
        return left;
    }
}
