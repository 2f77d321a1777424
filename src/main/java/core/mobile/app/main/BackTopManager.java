package core.mobile.app.main;

import android.content.Context;

import com.elnoren.mobile.main.ui.MainTabActivity;

import org.greenrobot.eventbus.EventBus;

import core.mobile.app.main.event.BackTopEvent;

/**
 * The back-to-top button of the main tabs: shown for the tab whose page scrolled far; a tap hides
 * it and sends that tab's page to the top (BackTopEvent).
 */
public class BackTopManager {
    private static final BackTopManager INSTANCE = new BackTopManager();
    private int tabIndex;
    private boolean shown;

    public static BackTopManager getInstance() {
        return INSTANCE;
    }

    /** Only the main tabs have the button. */
    public boolean isEnabled(Context context) {
        return context instanceof MainTabActivity;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void show() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

    public void onClick() {
        shown = false;
        EventBus.getDefault().post(new BackTopEvent(tabIndex));
    }
}
