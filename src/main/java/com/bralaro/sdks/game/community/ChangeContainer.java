/*
 * Holds process-wide tables of ChangeCheckAble objects, grouped by class and then by change key,
 * plus a listener list per class. addChange stores an object, and if a listener list exists for
 * its exact runtime class it calls every listener and then drops the stored entry. getChange swaps
 * a caller's object for the stored one with the same class and key, or returns the argument. All
 * methods except getChange synchronize on the class.
 */
package com.bralaro.sdks.game.community;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeContainer {

    /**
     * The outer key is the concrete class from getClass(), so a subtype gets its own table; a
     * later object with an equal key replaces the earlier one.
     */
    private static final Map<Class<? extends ChangeCheckAble>, Map<String, ChangeCheckAble>> map = new HashMap<>();
    private static final Map<Class<? extends ChangeCheckAble>, List<ContainerChangeListener>> listeners = new HashMap<>();

    public interface ContainerChangeListener {
        void onChanged();
    }

    public interface ChangeCheckAble {
        String getChangeCheckKey();
    }

    public static synchronized <T extends ChangeCheckAble> void addChange(final T c) {
        if(!map.containsKey(c.getClass())) map.put(c.getClass(), new HashMap<String, ChangeCheckAble>());
        map.get(c.getClass()).put(c.getChangeCheckKey(), c);
        if(listeners.containsKey(c.getClass())) {
            List<ContainerChangeListener> list = listeners.get(c.getClass());
            // The size is read on every pass, so a listener added from inside onChanged is also
            // called in this round.
            for(int i = 0; i<list.size(); i++) {
                list.get(i).onChanged();
            }
            // Removal comes after the callbacks, so a listener that calls getChange inside
            // onChanged still gets the new object; once all listeners have run, the entry is gone.
            map.get(c.getClass()).remove(c.getChangeCheckKey());
        }
    }

    public static synchronized <T extends ChangeCheckAble> void addListener(Class<T> cls, ContainerChangeListener listener) {
        if(!listeners.containsKey(cls)) listeners.put(cls, new ArrayList<ContainerChangeListener>());
        listeners.get(cls).add(listener);
    }

    /** A screen that is closed takes its listener back, so it is neither kept nor notified. */
    public static synchronized <T extends ChangeCheckAble> void removeListener(Class<T> cls, ContainerChangeListener listener) {
        if(listeners.containsKey(cls)) listeners.get(cls).remove(listener);
    }

    /**
     * Example: with no stored entry for c's class and key, c itself comes back.
     */
    public static <T extends ChangeCheckAble> T getChange(T c) {
        return (map.containsKey(c.getClass())&&map.get(c.getClass()).containsKey(c.getChangeCheckKey()))? (T) map.get(c.getClass()).get(c.getChangeCheckKey()) : c;
    }

}
