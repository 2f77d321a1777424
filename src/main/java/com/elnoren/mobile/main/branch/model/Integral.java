/*
 * Holds the user's points count, read only through getPoints.
 */
package com.elnoren.mobile.main.branch.model;

/**
 * The user's points.
 */
public class Integral {
    private int points;

    public int getPoints() {
        return points;
    }
}
