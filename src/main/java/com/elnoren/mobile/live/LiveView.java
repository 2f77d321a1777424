/*
 * Shared base of LiveStreamer and LivePlayer. It holds a full-size SurfaceView, the params of the
 * room it joined and the last room state reported to onRoomState. onRoomState turns each change
 * into listener calls: started or stopped, then the subclass's stateChanged, then a float-window
 * update while floating. handleBack switches to floating while live. A null params marks a view
 * that never joined, and destroy, pause and resume then do nothing.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import common.util.StringUtils;
import core.log.DebugLogger;
import lib.app.mobile.live.LiveListener;
import live.engine.StreamEngine;

/**
 * 推流器和拉流器共有的部分：直播画面、所在的直播间和引擎报告的直播间状态。状态变化时通知监听者；
 * 直播中按返回键时请宿主改为小窗显示，小窗显示时状态变化会更新小窗。
 */
abstract class LiveView extends FrameLayout implements StreamEngine.Listener {
    public final SurfaceView surfaceView;
    public LiveParams params;
    public LiveListener listener;
    /**
     * Starts at IDLE and is updated by onRoomState.
     */
    public int state = StreamEngine.IDLE;
    /**
     * Set by handleBack and never cleared in this class, so every later state change keeps
     * updating the float window.
     */
    public boolean isFloating;

    LiveView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    static void check(LiveParams params, String activityInfo, boolean isDebugMode) throws LiveException {
        // Null params or an empty room id fails here, before join can store them.
        if (params == null || StringUtils.isEmpty(params.getChatRoomId()))
            throw new LiveException("chat room id is empty");
        if (isDebugMode)
            DebugLogger.debug("Live", "room " + params.getChatRoomId() + ", activity " + activityInfo);
    }

    /**
     * 进入直播间。start 没有成功时 params 为 null，pause、resume、destroy 什么也不做。
     */
    void join(LiveParams params) {
        this.params = params;
        StreamEngine.subscribe(params.getChatRoomId(), this);
    }

    /**
     * 直播中且未显示小窗时改为小窗并返回 true，否则返回 false 交给宿主处理。
     */
    public boolean handleBack() {
        // When the stream is paused, ended or idle, or the view is already floating, the back key
        // is left to the host.
        if (state != StreamEngine.LIVE || isFloating)
            return false;
        isFloating = true;
        int[] at = new int[2];
        // The view's screen position is passed to the listener together with the params.
        getLocationOnScreen(at);
        // isFloating is set even when there is no listener, so the next back press returns false.
        if (listener != null)
            listener.onShowFloatWindow(params, WindowStyle.VIDEO, at[0], at[1]);
        return true;
    }

    public void destroy() {
        if (params == null)
            return;
        StreamEngine.unsubscribe(params.getChatRoomId(), this);
        if (listener != null)
            listener.onLiveClosed(params);
    }

    @Override
    public void onRoomState(int newState) {
        int old = state;
        state = newState;
        // state is stored before this return, so it stays current even with no listener or when
        // the same state repeats.
        if (listener == null || old == newState)
            return;
        // Entering LIVE reports started, and leaving LIVE for any state reports stopped; changes
        // between two states that are not LIVE report neither. For example, going from LIVE to
        // PAUSED calls onLiveStopped.
        if (newState == StreamEngine.LIVE)
            listener.onLiveStarted(params);
        else if (old == StreamEngine.LIVE)
            listener.onLiveStopped(params);
        // LIVE passes (true, false, true, false), PAUSED passes (false, true, true, false), ENDED
        // passes (false, false, false, true), and any other state passes all false.
        stateChanged(newState == StreamEngine.LIVE, newState == StreamEngine.PAUSED,
                newState == StreamEngine.LIVE || newState == StreamEngine.PAUSED, newState == StreamEngine.ENDED);
        if (isFloating) {
            int[] at = new int[2];
            getLocationOnScreen(at);
            // VIDEO only while the room is live; any other state shows AUDIO.
            listener.onUpdateFloatWindow(params, newState == StreamEngine.LIVE ? WindowStyle.VIDEO : WindowStyle.AUDIO, at[0], at[1]);
        }
    }

    abstract void stateChanged(boolean isVideo, boolean clear, boolean read, boolean exit);
}
