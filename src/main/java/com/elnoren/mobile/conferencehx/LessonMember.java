/*
 * Plain holder of a member's display data; UserStatusData keeps one and, while its own uid is 0,
 * takes the uid from this puid.
 */
package com.elnoren.mobile.conferencehx;

/**
 * A lesson member's display data: puid, role, name, picture and whether audio or video is off.
 */
public class LessonMember {
    /**
     * Must be decimal digits for UserStatusData.setLessonMember to parse it as the uid; otherwise
     * that entry keeps its uid.
     */
    private String puid;
    private int role;
    private String username;
    private String pic;
    private int audioOff;
    private int videoOff;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }
}
