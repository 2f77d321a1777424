package com.ndk.cxim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the instant-messaging SDK's chat manager (a native SDK that can't be had here): it
 * keeps each chat room's messages in memory, in the order they were sent, and pages them.
 */
public class CXIMChatManager {
    private static final CXIMChatManager INSTANCE = new CXIMChatManager();
    private final Map<String, List<CXIMMessage>> rooms = new HashMap<>();
    private long lastId;

    public static CXIMChatManager getInstance() {
        return INSTANCE;
    }

    /** Stores the message in the room and gives it the next message id. */
    public synchronized void sendChatroomMessage(String roomId, CXIMMessage message) {
        message.messageId = String.valueOf(++lastId);
        List<CXIMMessage> messages = rooms.get(roomId);
        if (messages == null) {
            messages = new ArrayList<>();
            rooms.put(roomId, messages);
        }
        messages.add(message);
    }

    /** Up to count messages of the room that follow the message afterMessageId ("0": from the first). */
    public synchronized ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count, String afterMessageId) {
        ArrayList<CXIMMessage> page = new ArrayList<>();
        List<CXIMMessage> messages = rooms.get(roomId);
        if (messages == null) {
            return page;
        }
        int from = 0;
        if (!"0".equals(afterMessageId)) {
            while (from < messages.size() && !messages.get(from).getMessageId().equals(afterMessageId)) {
                from++;
            }
            from++;
        }
        for (int i = from; i < messages.size() && page.size() < count; i++) {
            page.add(messages.get(i));
        }
        return page;
    }
}
