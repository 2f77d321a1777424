/*
 * Holds praise, topic and read counts as protected ints with getters only; the SubFlowerData
 * subclass adds their setters.
 */
package com.elnoren.mobile.resource.flower;

/**
 * The counts behind a user's petals.
 */
public class UserFlowerData {
    protected int praiseCount;
    protected int topicCount;
    protected int readCount;

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getReadCount() {
        return readCount;
    }
}
