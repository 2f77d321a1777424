/*
 * Extends LiveListener with the pusher's share request, which carries a picture URL, and its
 * four-flag state report.
 */
package lib.app.mobile.live;

import com.elnoren.mobile.live.LiveParams;

/**
 * 推流器的事件。状态的四个标记：isVideo 正在推出画面，clear 画面已清空（暂停），
 * read 直播间已就绪（直播中或暂停），exit 直播已结束。
 */
public interface LivePushListener extends LiveListener {
    void onPushShare(LiveParams liveParams, String sharePicUrl);

    void onPushStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit);
}
