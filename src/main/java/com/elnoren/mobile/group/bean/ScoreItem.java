package com.elnoren.mobile.group.bean;

/**
 * The scores a reply got: their average.
 */
public class ScoreItem {
    private float avg_score;

    public float getAvg_score() {
        return avg_score;
    }
}
