/*
 * The two float-window styles; LiveView picks VIDEO while the room is live and AUDIO in any other
 * state.
 */
package com.elnoren.mobile.live;

/**
 * 小窗的样式：有画面时显示视频，没有画面（暂停、结束）时只显示直播的图标。
 */
public enum WindowStyle {
    VIDEO,
    AUDIO
}
