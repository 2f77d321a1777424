package core.mobile.app.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Common base of the app's support fragments: a handler whose pending work is dropped with the
 * view, a visibility callback for resume/pause and hide/show, and a finishing check.
 */
public class BaseFragment extends Fragment {
    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    public Handler getWeakHandler() {
        return weakHandler;
    }

    /** Called when the page becomes visible or hidden. */
    public void onVisibilityChanged(boolean visible) {
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            onVisibilityChanged(!hidden);
        }
    }

    @Override
    public void onDestroyView() {
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
