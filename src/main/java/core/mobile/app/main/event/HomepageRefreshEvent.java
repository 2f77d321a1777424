package core.mobile.app.main.event;

/**
 * The user's invite codes changed: the home page is built again.
 */
public class HomepageRefreshEvent {
}
