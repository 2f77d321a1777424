package com.elnoren.study.screencast;

/**
 * Casting the screen to the classroom: its state, 0 while nothing is cast.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();
    public int state;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }
}
