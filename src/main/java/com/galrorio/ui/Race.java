/*
 * Pairs a confidence string with a value string and holds no logic.
 */
package com.galrorio.ui;

/**
 * pojo类
 */


class Race {
    public String confidence;

    public String value;
}
