/*
 * Gathers a chat room's full stored history in pages of 100 and resolves each sender to contact
 * info. The finished LiveChatMessage list is then handed to the DanmakuCallback through the
 * LoadTask. The code checks again and again whether the service's executor has shut down and
 * returns quietly if it has, so nothing is delivered after shutdown. Senders found in the local
 * contact cache are used directly. If any are missing, a batch contact lookup runs and
 * HistoryContactCallback finishes the delivery.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ndk.cxim.CXIMMessage;

import app.base.contacts.data.cache.ContactLocalCache;
import common.app.contacts.user.info.UserInfoLoader;
import lib.app.mobile.chat.manager.ChatMessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import danmaku.engine.core.model.callback.DanmakuCallback;

/**
 * 加载历史消息
 */
public class HistoryLoader implements Runnable {
    public final LiveDanmakuService.LoadTask loadTask;
    public final LiveParams params;
    public final DanmakuCallback callback;

    public HistoryLoader(LiveDanmakuService.LoadTask loadTask, LiveParams params, DanmakuCallback callback) {
        this.loadTask = loadTask;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (LiveDanmakuService.getExecutor(loadTask.service).isShutdown()) {
            return;
        }

        final ArrayList<CXIMMessage> messages = Lists.newArrayList();
        {
            int count = 0;
                // Paging cursor: "0" starts from the beginning, and each page then moves it to the
                // id of that page's last message.
                String lastMessageId = "0";
                // The loop continues only while a page comes back full. For example, pages of 100,
                // 100 and 37 give 237 messages and stop after the third call. With exactly 200
                // messages, the third call returns nothing and count 0 breaks out.
                do {
                    if (LiveDanmakuService.getExecutor(loadTask.service).isShutdown()) {
                        return;
                    }
                    // The shutdown checks sit on both sides of this query, so a shutdown during
                    // the query throws away the page and everything gathered so far.
                    ArrayList<CXIMMessage> tmpMessages = ChatMessageManager.getInstance(loadTask.service.getApplicationContext()).getChatManager().LoadNumbersChatroomOfMessagesAfterMessageId(params.getChatRoomId() + "", 100, lastMessageId);
                    if (LiveDanmakuService.getExecutor(loadTask.service).isShutdown()) {
                        return;
                    }
                    if (tmpMessages != null && tmpMessages.size() > 0) {
                        count = tmpMessages.size();
                        lastMessageId = tmpMessages.get(count - 1).getMessageId();
                        messages.addAll(tmpMessages);
                    } else {
                        count = 0;
                    }
                    if (count == 0) {
                        break;
                    }
                    if (LiveDanmakuService.getExecutor(loadTask.service).isShutdown()) {
                        return;
                    }
                } while (count == 100);
        }

        // An empty room returns here, so the callback is never invoked in that case.
        if (messages.size() == 0) {
            return;
        }
        if (LiveDanmakuService.getExecutor(loadTask.service).isShutdown()) {
            return;
        }

        final Map<String, ContactPersonInfo> cachedAuthors = Maps.newHashMap();
        final List<String> unknownAuthors = Lists.newArrayList();
        ContactLocalCache contactLocalCache = ContactLocalCache.getInstance(loadTask.service.getApplicationContext());

        // The cache is checked once per message, not once per sender. A sender with several
        // uncached messages is added to unknownAuthors several times, while a cached sender just
        // overwrites the same map key.
        for (CXIMMessage msg : messages) {
            String sendUid = msg.getSendUid();
            ContactPersonInfo personInfo = contactLocalCache.findPersonByPuid(sendUid);
            if (personInfo != null) {
                cachedAuthors.put(sendUid, personInfo);
            } else {
                unknownAuthors.add(msg.getSendUid());
            }
        }

        final ArrayList<LiveChatMessage> liveChatMessages = Lists.newArrayList();
        // When every sender is cached, messages are built and delivered on this thread. Otherwise
        // HistoryContactCallback gets this loader, the cached map, the empty output list and the
        // raw messages so it can finish once the contacts load.
        if (unknownAuthors.size() == 0) {
            loadTask.buildMessages(liveChatMessages, messages, cachedAuthors);
            loadTask.deliver(callback, liveChatMessages);
        } else {
            UserInfoLoader.getInstance(loadTask.service.getApplicationContext()).loadContacts(unknownAuthors, new HistoryContactCallback(this,cachedAuthors,liveChatMessages,messages));
        }
    }
}
