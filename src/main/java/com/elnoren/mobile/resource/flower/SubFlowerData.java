package com.elnoren.mobile.resource.flower;

/**
 * The counts behind a subject's petals: a user's counts and the subscriptions.
 */
public class SubFlowerData extends UserFlowerData {
    private int subCount;

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
