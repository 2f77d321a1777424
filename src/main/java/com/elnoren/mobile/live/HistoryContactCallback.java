/*
 * Continues a history load once the missing sender profiles have arrived. onLoaded adds each
 * contact to the shared authors map, then has the load task pair the messages with their senders
 * and deliver them. If the service's executor has already been shut down, nothing is built or
 * delivered.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.app.contacts.user.info.UserInfoLoader;

/**
 * HistoryLoader 缓存里找不到的发送人加载完后，补进发送人表，再生成消息并交付。
 */
public class HistoryContactCallback implements UserInfoLoader.BatchCallback {
    private final HistoryLoader historyLoader;
    private final Map<String, ContactPersonInfo> authors;
    private final ArrayList<LiveChatMessage> liveChatMessages;
    private final ArrayList<CXIMMessage> messages;

    public HistoryContactCallback(HistoryLoader historyLoader, Map<String, ContactPersonInfo> authors, ArrayList<LiveChatMessage> liveChatMessages, ArrayList<CXIMMessage> messages) {
        this.historyLoader = historyLoader;
        this.authors = authors;
        this.liveChatMessages = liveChatMessages;
        this.messages = messages;
    }

    @Override
    public void onLoaded(List<ContactPersonInfo> contacts) {
        // onDestroy shuts this executor down, so returning here skips building and delivering
        // after the service is gone.
        if (LiveDanmakuService.getExecutor(historyLoader.loadTask.service).isShutdown()) {
            return;
        }
        // 发送人的 id 可能是 uid，也可能是 puid
        for (ContactPersonInfo info : contacts) {
            // A contact with both ids set is stored under both keys, so a lookup by getSendUid
            // finds it either way. A later contact with the same key replaces the earlier one.
            if (info.getUid() != null)
                authors.put(info.getUid(), info);
            if (info.getPuid() != null)
                authors.put(info.getPuid(), info);
        }
        // buildMessages appends to liveChatMessages rather than replacing its contents.
        historyLoader.loadTask.buildMessages(liveChatMessages, messages, authors);
        historyLoader.loadTask.deliver(historyLoader.callback, liveChatMessages);
    }
}
