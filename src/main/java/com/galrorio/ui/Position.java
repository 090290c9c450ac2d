/*
 * Groups six named Point fields with height and width strings; it has no logic.
 */
package com.galrorio.ui;

/**
 * pojo类
 */

class Position {

    public Point eye_left;

    public Point center;

    public Point mouth_right;

    public Point mouth_left;

    public Point eye_right;

    public String height;

    public Point nose;

    public String width;
}
