/*
 * Holds two public string fields, x and y, with no behavior.
 */
package com.galrorio.ui;

/**
 * pojo类
 */


class Point {
    public String x;
    public String y;
}
