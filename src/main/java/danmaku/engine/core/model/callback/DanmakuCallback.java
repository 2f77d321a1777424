/*
 * A single-method callback that receives a batch of loaded live chat messages.
 */
package danmaku.engine.core.model.callback;

import com.elnoren.mobile.live.LiveChatMessage;

import java.util.List;

/**
 * 收到加载好的弹幕（聊天消息），在主线程回调。
 */
public interface DanmakuCallback {
    void onLoaded(List<LiveChatMessage> messages);
}
