package lib.app.mobile.live.event;

/**
 * 直播要改为悬浮窗显示（如离开直播去看资料页时）。
 */
public class FloatWindowEvent {
}
