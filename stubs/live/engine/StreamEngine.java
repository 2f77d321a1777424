package live.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live stream push and pull engine (a native SDK that can't be had here). It
 * carries no audio or video: it keeps, in memory, the state each room's pusher publishes and tells
 * everyone listening to that room when the state changes.
 */
public class StreamEngine {
    /** Nothing published in the room yet. */
    public static final int IDLE = 0;
    public static final int LIVE = 1;
    public static final int PAUSED = 2;
    public static final int ENDED = 3;

    public interface Listener {
        void onRoomState(int state);
    }

    private static final Map<String, Integer> STATES = new HashMap<>();
    private static final Map<String, List<Listener>> LISTENERS = new HashMap<>();

    /** The pusher sets its room's state; every listener of the room hears it. */
    public static void publish(String roomId, int state) {
        List<Listener> listeners;
        synchronized (StreamEngine.class) {
            STATES.put(roomId, state);
            listeners = new ArrayList<>(listeners(roomId));
        }
        for (Listener listener : listeners) {
            listener.onRoomState(state);
        }
    }

    /** Starts listening to the room (once per listener); the listener hears the room's current state at once. */
    public static void subscribe(String roomId, Listener listener) {
        Integer state;
        synchronized (StreamEngine.class) {
            if (!listeners(roomId).contains(listener)) {
                listeners(roomId).add(listener);
            }
            state = STATES.get(roomId);
        }
        listener.onRoomState(state == null ? IDLE : state);
    }

    public static synchronized void unsubscribe(String roomId, Listener listener) {
        listeners(roomId).remove(listener);
    }

    private static List<Listener> listeners(String roomId) {
        List<Listener> listeners = LISTENERS.get(roomId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            LISTENERS.put(roomId, listeners);
        }
        return listeners;
    }
}
