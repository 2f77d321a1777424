package com.elnoren.mobile.resource.flower;

/**
 * A user's petals (flowers) as a page sends them.
 */
public class UserFlower {
    private UserFlowerData count;

    public UserFlowerData getCount() {
        return count;
    }
}
