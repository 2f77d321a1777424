package base.popup;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * Keeps one popup open at a time: a popup registered dismisses the one registered before it.
 */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();
    private WeakReference<PopupWindow> current;

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void register(PopupWindow window) {
        PopupWindow last = current == null ? null : current.get();
        if (last != null && last != window && last.isShowing()) {
            last.dismiss();
        }
        current = new WeakReference<>(window);
    }
}
