/*
 * Adds the puller's share event, with a share picture URL, and its four-flag state change.
 */
package lib.app.mobile.live;

import com.elnoren.mobile.live.LiveParams;

/**
 * 拉流器的事件，状态标记的含义同 LivePushListener。
 */
public interface LivePullListener extends LiveListener {
    void onPullShare(LiveParams liveParams, String sharePicUrl);

    void onPullStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit);
}
