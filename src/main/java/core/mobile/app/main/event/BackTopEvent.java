package core.mobile.app.main.event;

/**
 * The back-to-top button was tapped for the page of this tab.
 */
public class BackTopEvent {
    private final int tabIndex;

    public BackTopEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
