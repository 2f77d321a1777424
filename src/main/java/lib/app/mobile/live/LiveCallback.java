/*
 * Carries the same float-window and lifecycle events as LiveListener to the host. A single share
 * method and a single state-change method take the place of the push and pull variants, so the
 * host does not have to tell the two sides apart.
 */
package lib.app.mobile.live;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * LiveController 交给宿主的直播事件，推流和拉流的分享、状态变化合并为一个方法。
 */
public interface LiveCallback {
    void onShowFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY);

    void onUpdateFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY);

    void onShare(LiveParams liveParams, String sharePicUrl);

    void onLiveStarted(LiveParams liveParams);

    void onLiveStopped(LiveParams liveParams);

    void onLiveClosed(LiveParams liveParams);

    void onStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit);
}
