/*
 * setState calls each registered listener's onEvent at once, in registration order, and hands all
 * of them the same varargs array. The copy-on-write list lets a listener register or unregister
 * while an event is being handed out; the loop already running still sees the list as it was when
 * that loop began.
 */
package app.prinera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection's state changes, handed to every registered listener on the caller's thread.
 */
public class ConnectionState {
    /**
     * Event codes for setState's first argument; what the bundle holds for each code is decided by
     * whoever calls setState.
     */
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int DISCONNECTING = 3;
    public static final int DISCONNECTED = 4;
    public static final int CONNECT_FAILED = 5;
    public static final int NEED_PERMISSION = 6;
    public static final int SERVERS_SYNCED = 7;
    public static final int POST_CONNECT = 8;
    public static final int SHOW_TOAST = 9;
    public static final int STOPPED = 10;
    public static final int RECONNECT = 11;

    public interface Listener {
        void onEvent(int code, Object... bundle);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Listener listener) {
        // add does not check for duplicates, so a listener registered twice receives each event
        // twice, and one unregister removes only one copy.
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void setState(int code, Object... bundle) {
        for (Listener listener : listeners) {
            listener.onEvent(code, bundle);
        }
    }
}
