/*
 * Keeps one app-wide float ball. show stores the page URL, creates the overlay view only when
 * there is none or its context differs from the activity's application context, and then shows it.
 * A tap starts the web viewer for the stored URL and hides the ball. hide does nothing before the
 * first show.
 */
package floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.ReadSubjectFloatView;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The float ball: a ReadSubjectFloatView in its overlay window that reopens the page it was shown
 * for when tapped.
 */
public class FloatBallManager {
    private static final FloatBallManager INSTANCE = new FloatBallManager();
    public ReadSubjectFloatView floatView;
    public String url;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String url, int showBall, int ballType) {
        this.url = url;
        Context context = activity.getApplicationContext();
        // The view is built on the application context so it outlives the activity, and reusing it
        // keeps a single overlay attached.
        if (floatView == null || floatView.getContext() != context) {
            floatView = new ReadSubjectFloatView(context);
            floatView.attachToWindow();
            floatView.setLogo(null);
            floatView.setOnClickListener(new ReadSubjectFloatView.FloatTapListener() {
                @Override
                public void onTap() {
                    reopen();
                }
            });
        }
        // This runs on every call, so a reused view that was hidden becomes visible again.
        floatView.show();
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    private void reopen() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        Context context = floatView.getContext();
        // The context here is the application context, not an activity, so starting an activity
        // from it requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, WebAppViewerActivity.class)
                .putExtra("webViewerParams", params).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        hide();
    }
}
