package com.elnoren.mobile.fanya;

/**
 * A circle mission: its title and content (editor HTML).
 */
public class MissionTask {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
