package com.elnoren.mobile.group;

/**
 * The praise state of a topic after praising or cancelling.
 */
public class PraiseResult {
    private int praiseCount;
    private int isPraise;

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getIsPraise() {
        return isPraise;
    }
}
