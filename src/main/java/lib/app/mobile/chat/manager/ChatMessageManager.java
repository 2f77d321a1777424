/*
 * Keeps a singleton tied to an application context, which getInstance replaces when it is called
 * with a different one. getChatManager returns the IM SDK's own singleton chat manager.
 */
package lib.app.mobile.chat.manager;

import android.content.Context;

import com.ndk.cxim.CXIMChatManager;

/**
 * 聊天消息的入口：IM SDK 的聊天管理器。
 */
public class ChatMessageManager {
    private static ChatMessageManager instance;
    private final Context context;

    private ChatMessageManager(Context context) {
        this.context = context;
    }

    /**
     * Being synchronized means concurrent first calls create only one instance.
     */
    public static synchronized ChatMessageManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChatMessageManager(app);
        }
        return instance;
    }

    public CXIMChatManager getChatManager() {
        return CXIMChatManager.getInstance();
    }
}
