package screencast.client.socket;

/**
 * The screencast socket of the signed-in user, kept open while no page socket is.
 */
public class ScreencastSocketManager extends WebSocketManager {
    private static final ScreencastSocketManager INSTANCE = new ScreencastSocketManager();

    public static ScreencastSocketManager getInstance() {
        return INSTANCE;
    }

    public void start(String uid) {
        connect("wss://cast.portal.example/socket?uid=" + uid);
    }
}
