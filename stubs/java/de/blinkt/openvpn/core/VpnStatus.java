/*
 * Stand-in for the VPN engine's state reports (the engine is a device-level host that can't be
 * had here): the states the stand-in service reports, handed to the listeners on the main thread
 * and kept for the log screen.
 */
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTING,
        LEVEL_CONNECTED,
        LEVEL_AUTH_FAILED,
        LEVEL_NONETWORK,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> sListeners = new ArrayList<>();
    private static final List<String> sReportedStates = new ArrayList<>();

    public static synchronized void addStateListener(StateListener listener) {
        // The engine skips a listener that is already added and replays the last state to a new
        // one, but this stub does neither.
        sListeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        sListeners.remove(listener);
    }

    /** The states reported so far, oldest first. */
    public static synchronized List<String> getReportedStates() {
        return new ArrayList<>(sReportedStates);
    }

    static synchronized void report(final String state, final String logmessage,
                                    final int localizedResId, final ConnectionStatus level) {
        sReportedStates.add(state);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<StateListener> listeners;
                synchronized (VpnStatus.class) {
                    listeners = new ArrayList<>(sListeners);
                }
                for (StateListener listener : listeners) {
                    listener.updateState(state, logmessage, localizedResId, level);
                }
            }
        });
    }
}
