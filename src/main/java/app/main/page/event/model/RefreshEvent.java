package app.main.page.event.model;

/**
 * EventBus event: the user's resources were refreshed and the page should reload them.
 */
public class RefreshEvent {
    public final boolean refresh;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
