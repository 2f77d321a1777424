package com.elnoren.mobile.group;

/**
 * Rights on a topic; scoreSet 1 lets the user score replies.
 */
public class OperationAuth {
    private int scoreSet;

    public int getScoreSet() {
        return scoreSet;
    }
}
