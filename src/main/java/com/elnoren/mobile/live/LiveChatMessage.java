/*
 * Pairs an IM message with its sender and two display flags. The message and sender are fixed at
 * construction. showTime and firstTimeToday are package-private and are left for
 * LoadTask.buildMessages to set.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMMessage;

/**
 * 直播聊天里的一条消息：IM 消息、发送人（找不到时为 null），以及是否在它上面显示时间。
 */
public class LiveChatMessage {
    private final CXIMMessage cximMessage;
    private final ContactPersonInfo sender;
    boolean showTime;
    boolean firstTimeToday;

    public LiveChatMessage(CXIMMessage cximMessage, ContactPersonInfo sender) {
        this.cximMessage = cximMessage;
        this.sender = sender;
    }

    public CXIMMessage getCximMessage() {
        return cximMessage;
    }

    public ContactPersonInfo getSender() {
        return sender;
    }

    public boolean isShowTime() {
        return showTime;
    }

    /** 今天的第一个时间头 */
    public boolean isFirstTimeToday() {
        return firstTimeToday;
    }

    /** 消息的来源，发送端写在消息属性 source 里，如 "zhuanti" */
    public String getSource() {
        // Read from the IM message on each call and not cached here.
        return cximMessage.getStringAttribute("source");
    }
}
