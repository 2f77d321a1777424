/*
 * Events shared by pushing and pulling: showing or moving the float window with its style and
 * position, and the live session starting, stopping or closing.
 */
package lib.app.mobile.live;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * 推流器和拉流器共有的事件。posX/posY 是小窗在屏幕上的位置。
 */
public interface LiveListener {
    void onShowFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY);

    void onUpdateFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY);

    void onLiveStarted(LiveParams liveParams);

    void onLiveStopped(LiveParams liveParams);

    void onLiveClosed(LiveParams liveParams);
}
