package lib.core.base.widget;

import android.view.View;
import android.view.WindowManager;

/**
 * Docks a view's overlay window to the nearer side of the screen once it has stopped moving.
 */
public class DockHelper {
    private final WindowManager windowManager;
    private final View view;
    private boolean attached;
    private final Runnable dock = new Runnable() {
        @Override
        public void run() {
            if (!attached || !view.isAttachedToWindow()) {
                return;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            params.x = params.x + view.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - view.getWidth();
            windowManager.updateViewLayout(view, params);
        }
    };

    public DockHelper(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        this.view = view;
    }

    public void attach() {
        attached = true;
    }

    public void detach() {
        attached = false;
        view.removeCallbacks(dock);
    }

    /** The window moved: dock it when it rests. */
    public void update() {
        view.removeCallbacks(dock);
        if (attached) {
            view.postDelayed(dock, 300);
        }
    }
}
