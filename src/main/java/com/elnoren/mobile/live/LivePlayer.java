/*
 * Watches someone else's room. start checks the parameters and subscribes to the room's state.
 * pause unsubscribes and, if the room was live, reports a paused state locally. resume subscribes
 * again.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import lib.app.mobile.live.LivePullListener;
import live.engine.StreamEngine;

/**
 * 音视频拉流器：观看别人直播间的直播。暂停时停止拉流，恢复时重新拉流。
 */
public class LivePlayer extends LiveView {

    public LivePlayer(Context context) {
        super(context);
    }

    public void setOnPullListener(LivePullListener pullListener) {
        listener = pullListener;
    }

    /**
     * check throws before join, so on failure params keeps its old value and no room is
     * subscribed.
     */
    public void start(LiveParams params, String activityInfo, boolean isDebugMode) throws LiveException {
        check(params, activityInfo, isDebugMode);
        join(params);
    }

    public void pause() {
        if (params == null)
            return;
        StreamEngine.unsubscribe(params.getChatRoomId(), this);
        // Once unsubscribed, the view may not hear the room's next state, so it reports PAUSED
        // itself to notify the listeners.
        if (state == StreamEngine.LIVE)
            onRoomState(StreamEngine.PAUSED);
    }

    public void resume() {
        if (params != null)
            StreamEngine.subscribe(params.getChatRoomId(), this);
    }

    /**
     * The listener must be a LivePullListener set through setOnPullListener; any other
     * LiveListener makes this cast throw.
     */
    @Override
    void stateChanged(boolean isVideo, boolean clear, boolean read, boolean exit) {
        ((LivePullListener) listener).onPullStateChanged(isVideo, clear, read, exit);
    }
}
