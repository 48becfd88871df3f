/*
 * Holds two strings; the one-argument constructor leaves second null.
 */
package com.common.app.model;

public class Pair {
    public String first;
    public String second;

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public Pair(String first) {
        this.first = first;
    }
}
