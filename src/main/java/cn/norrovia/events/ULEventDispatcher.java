/*
 * Keeps, per event name, a list of listeners on one lazily created shared instance. Dispatch runs
 * the listeners on the calling thread before it returns.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands each event, synchronously and in the order they were added, to the listeners added
 * for its name.
 */
public class ULEventDispatcher {

    public interface Listener {
        void onEvent(Object data);
    }

    private static ULEventDispatcher instance = null;
    private HashMap<String, ArrayList<Listener>> listenerMap = new HashMap<>();

    /**
     * The first call creates the instance, and every later caller shares its listener map.
     */
    public static ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public void addEventListener(String eventName, Listener listener) {
        ArrayList<Listener> listeners = listenerMap.get(eventName);
        // Adding the same listener twice keeps both entries, so it runs twice per event.
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenerMap.put(eventName, listeners);
        }
        listeners.add(listener);
    }

    public void dispatchEventWith(String eventName, Object data) {
        ArrayList<Listener> listeners = listenerMap.get(eventName);
        if (listeners == null) {
            // An event whose name has no listeners is dropped without notice.
            return;
        }
        for (Listener listener : listeners) {
            listener.onEvent(data);
        }
    }
}
