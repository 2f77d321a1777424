/*
 * Publishes the user's own stream state to a room. Starting joins the room and publishes LIVE;
 * pause and resume publish PAUSED and LIVE; destroy publishes ENDED before the shared teardown.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import lib.app.mobile.live.LivePushListener;
import live.engine.StreamEngine;

/**
 * 音视频推流器：把自己的直播推到直播间，暂停、恢复、结束都告诉直播间的观众。
 */
public class LiveStreamer extends LiveView {

    public LiveStreamer(Context context) {
        super(context);
    }

    public void setOnPushListener(LivePushListener pushListener) {
        listener = pushListener;
    }

    public void start(LiveParams params, String activityInfo, boolean isDebugMode) throws LiveException {
        check(params, activityInfo, isDebugMode);
        // Unlike startStream(String, String, String), this path runs check first, so an empty room
        // id throws LiveException instead of being joined.
        startStream(params);
    }

    public void startStream(String userId, String roomId, String name) {
        startStream(new LiveParams(userId, roomId, name));
    }

    private void startStream(LiveParams params) {
        join(params);
        // join sets params first, and pause, resume and destroy rely on it being set.
        StreamEngine.publish(params.getChatRoomId(), StreamEngine.LIVE);
    }

    public void pause() {
        if (params != null)
            StreamEngine.publish(params.getChatRoomId(), StreamEngine.PAUSED);
    }

    public void resume() {
        if (params != null)
            StreamEngine.publish(params.getChatRoomId(), StreamEngine.LIVE);
    }

    @Override
    public void destroy() {
        // Published before super.destroy unsubscribes, while params is still set.
        if (params != null)
            StreamEngine.publish(params.getChatRoomId(), StreamEngine.ENDED);
        super.destroy();
    }

    /**
     * The listener must be the LivePushListener set through setOnPushListener; any other
     * LiveListener makes the cast throw ClassCastException.
     */
    @Override
    void stateChanged(boolean isVideo, boolean clear, boolean read, boolean exit) {
        ((LivePushListener) listener).onPushStateChanged(isVideo, clear, read, exit);
    }
}
