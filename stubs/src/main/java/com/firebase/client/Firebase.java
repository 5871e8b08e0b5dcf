/*
 * Stand-in for the Firebase 1.0 client API, which no registry here serves in the form the app
 * calls. It is a live feed kept in this process: what is pushed under a URL is stored there in key
 * order, and every listener on that URL is told of it on the main thread.
 */
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Firebase {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final Map<String, Location> sLocations = new HashMap<String, Location>();
    private static long sLastKeyTime;
    private static int sKeySequence;

    private final String mUrl;
    private final String mParentUrl;
    private final String mName;

    public Firebase(String url) {
        this(url, null, null);
    }

    private Firebase(String url, String parentUrl, String name) {
        mUrl = url;
        mParentUrl = parentUrl;
        mName = name;
    }

    /**
     * A new child whose key sorts after every key made before it.
     */
    public Firebase push() {
        String key = nextKey();
        return new Firebase(mUrl + "/" + key, mUrl, key);
    }

    private static synchronized String nextKey() {
        long now = System.currentTimeMillis();
        if (now > sLastKeyTime) {
            sLastKeyTime = now;
            sKeySequence = 0;
        } else {
            sKeySequence++;
        }
        return String.format("-%013d%04d", sLastKeyTime, sKeySequence);
    }

    /**
     * Stores the value as this child of its parent and tells the parent's listeners.
     */
    public void setValue(Object value) {
        // In this stub only a pushed child can be set. The real client lets setValue write at any
        // location.
        if (mParentUrl == null) {
            throw new IllegalStateException("Only a pushed child holds a value here: " + mUrl);
        }
        Object stored = MAPPER.convertValue(value, Object.class);
        Location parent = location(mParentUrl);
        List<ChildEventListener> listeners;
        synchronized (parent) {
            parent.children.put(mName, stored);
            listeners = new ArrayList<ChildEventListener>(parent.listeners);
        }
        for (ChildEventListener listener : listeners) {
            added(parent, listener, mName, stored);
        }
    }

    /**
     * The listener first hears of the children already there, then of each new one.
     */
    public void addChildEventListener(ChildEventListener listener) {
        Location location = location(mUrl);
        Map<String, Object> existing;
        synchronized (location) {
            location.listeners.add(listener);
            existing = new TreeMap<String, Object>(location.children);
        }
        for (Map.Entry<String, Object> child : existing.entrySet()) {
            added(location, listener, child.getKey(), child.getValue());
        }
    }

    /**
     * The listener hears of nothing more, not even of a child already on its way to it.
     */
    public void removeEventListener(ChildEventListener listener) {
        Location location = location(mUrl);
        synchronized (location) {
            location.listeners.remove(listener);
        }
    }

    private static void added(final Location location, final ChildEventListener listener, final String name,
            final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (location) {
                    if (!location.listeners.contains(listener)) {
                        return;
                    }
                }
                // This stub always passes null as the previous child name. The real client passes
                // the key of the sibling before, and null only for the first.
                listener.onChildAdded(new DataSnapshot(name, value), null);
            }
        });
    }

    private static synchronized Location location(String url) {
        Location location = sLocations.get(url);
        if (location == null) {
            location = new Location();
            sLocations.put(url, location);
        }
        return location;
    }

    private static class Location {
        final TreeMap<String, Object> children = new TreeMap<String, Object>();
        final List<ChildEventListener> listeners = new ArrayList<ChildEventListener>();
    }
}
