/*
 * Root view of a live session that hosts either a LiveStreamer for broadcasting or a LivePlayer
 * for watching. start chooses between them by comparing the session puid with the logged-in
 * account. pause, resume, handleBack and destroy are forwarded to the active child, and each
 * throws LiveException unless start or startStreaming has run first. The controller registers
 * itself as the push or pull listener of the child it creates and relays every event to the
 * optional LiveCallback. The push and pull versions of share and state change are merged into
 * single callback methods.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;

import lib.app.mobile.live.LivePullListener;
import lib.app.mobile.live.LivePushListener;
import lib.app.mobile.live.LiveCallback;
import common.util.StringUtils;

/**
 * 是直播的根 view
 */
public class LiveController extends RelativeLayout implements LivePushListener, LivePullListener {
    /**
     * This may stay null; every relay checks it, so events are dropped until setOnLiveCallback is
     * called.
     */
    public LiveCallback liveCallback;
    //音视频推流器
    public LiveStreamer streamer;
    //音视频拉流器
    public LivePlayer player;
    //标记是否已经启动，保证startXXX()/onDestroy()的配对使用
    public boolean isStarted;
    //标识是观看还是直播
    public boolean isStreaming;

    public LiveController(Context context) {
        super(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnLiveCallback(LiveCallback liveCallback) {
        this.liveCallback = liveCallback;
    }

    /**
     * isStarted is set before the child is created,
     * so it is already true if the child's start throws. The mode is chosen anew on every start
     * call.
     */
    public void start(LiveParams liveParams, String activityInfo, boolean isDebugMode) throws LiveException {
        if (liveParams == null)
            throw new LiveException("liveParams instance is null");
        isStarted = true;
        isStreaming = isSameUser(liveParams);
        if (isStreaming) {
            ensureStreamer();
            streamer.start(liveParams, activityInfo, isDebugMode);
        } else {
            ensurePlayer();
            player.start(liveParams, activityInfo, isDebugMode);
        }
    }

    /**
     * Only the child of the current mode is destroyed. It is removed and set to null so that a
     * later start builds a fresh one through ensureStreamer or ensurePlayer.
     */
    public void destroy() throws LiveException {
        if (!isStarted)
            throw new LiveException("onStart() must be invoked before onDestroy()");
        if (isStreaming) {
            streamer.destroy();
            removeView(streamer);
            streamer = null;
        } else {
            player.destroy();
            removeView(player);
            player = null;
        }
        isStarted = false;
    }

    /**
     * 生命周期
     */
    public void pause() throws LiveException {
        // The exception messages mention onStart and onPause, but the guard is the isStarted flag
        // set by start or startStreaming.
        if (!isStarted)
            throw new LiveException("onStart() must be invoked before onPause()");
        if (isStreaming)
            streamer.pause();
        else
            player.pause();
    }

    public void resume() throws LiveException {
        if (!isStarted)
            throw new LiveException("onStart() must be invoked before onResume()");
        if (isStreaming)
            streamer.resume();
        else
            player.resume();
    }

    public LivePlayer getLivePlayer() {
        return player;
    }

    public LiveStreamer getLiveStreamer() {
        return streamer;
    }

    /**
     * 返回键处理
     */
    public boolean handleBack() throws LiveException {
        if (!isStarted)
            throw new LiveException("onStart() must be invoked before onBack()");
        // The active child's boolean is returned unchanged for the caller to act on.
        return isStreaming ? streamer.handleBack() : player.handleBack();
    }

    /**
     * Creates the streamer lazily once, wires this controller as its push listener and adds it as
     * a child view; later calls reuse the same instance.
     */
    private void ensureStreamer() {
        if (streamer == null) {
            streamer = new LiveStreamer(getContext());
            streamer.setOnPushListener(this);
            addView(streamer);
        }
    }

    /**
     * Mirrors ensureStreamer for the player, with this controller as its pull listener.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new LivePlayer(getContext());
            player.setOnPullListener(this);
            addView(player);
        }
    }

    /**
     * The session puid is turned into a string with +"" so it can be compared as text with the
     * account puid. For example, puid 123 becomes "123", matches an account puid of "123", and
     * selects streaming mode.
     */
    public boolean isSameUser(LiveParams params) {
        String puid = params.getPuid() + "";
        String puidLocal = AccountManager.getInstance().getAccount().getPuid();
        return StringUtils.isEqual(puid, puidLocal);
    }

    @Override
    public void onShowFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY) {
        if (liveCallback != null) {
            liveCallback.onShowFloatWindow(liveParams, windowStyle, posX, posY);
        }
    }

    @Override
    public void onUpdateFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY) {
        if (liveCallback != null) {
            liveCallback.onUpdateFloatWindow(liveParams, windowStyle, posX, posY);
        }
    }

    /**
     * Push share and pull share both go to onShare, so the callback itself gets no sign of which
     * side raised the event.
     */
    @Override
    public void onPushShare(LiveParams liveParams, String sharePicUrl) {
        if (liveCallback != null) {
            liveCallback.onShare(liveParams, sharePicUrl);
        }
    }

    @Override
    public void onPullShare(LiveParams liveParams, String sharePicUrl) {
        if (liveCallback != null) {
            liveCallback.onShare(liveParams, sharePicUrl);
        }
    }

    @Override
    public void onLiveStarted(LiveParams liveParams) {
        if (liveCallback != null)
            liveCallback.onLiveStarted(liveParams);
    }

    @Override
    public void onLiveStopped(LiveParams liveParams) {
        if (liveCallback != null)
            liveCallback.onLiveStopped(liveParams);
    }

    @Override
    public void onLiveClosed(LiveParams liveParams) {
        if (liveCallback != null)
            liveCallback.onLiveClosed(liveParams);
    }

    /**
     * State changes are merged the same way, and all four flags pass through unchanged.
     */
    @Override
    public void onPushStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit) {
        if (liveCallback != null)
            liveCallback.onStateChanged(isVideo, clear, read, exit);
    }

    @Override
    public void onPullStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit) {
        if (liveCallback != null)
            liveCallback.onStateChanged(isVideo, clear, read, exit);
    }
    
    /**
     * Starts broadcasting without LiveParams or the same-user check, forcing streaming mode. It
     * marks the controller as started so later lifecycle calls reach the streamer.
     */
    public void startStreaming(String userId, String roomId, String name) {
        isStarted = true;
        isStreaming = true;
        ensureStreamer();
        streamer.startStream(userId, roomId, name);
    }
}
