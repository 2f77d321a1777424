/*
 * Holds a live stream's puid, chat room id and name. The constructor takes them in that order
 * without checking them, and there are no setters to change them afterwards.
 */
package com.elnoren.mobile.live;

/**
 * 一场直播：主播的 puid、直播间（聊天室）id 和直播名称。
 */
public class LiveParams {
    private String puid;
    private String chatRoomId;
    private String name;

    public LiveParams(String puid, String chatRoomId, String name) {
        this.puid = puid;
        this.chatRoomId = chatRoomId;
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getName() {
        return name;
    }
}
