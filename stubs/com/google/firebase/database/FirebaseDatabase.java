// Stand-in for the Firebase Realtime Database (not served here; the data lives on its server): the data is held in memory as a tree of maps, and
// value listeners are told on the main thread, as the real one tells them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one tree of maps in memory for the whole process, with no server, persistence or syncing.
 * A written value is stored as the object given, where the real database converts objects into
 * maps of their fields.
 */
public class FirebaseDatabase
{
    private static FirebaseDatabase instance;

    private Object data;
    private final List<Listening> listenings = new ArrayList<Listening>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Listening
    {
        final List<String> path;
        final ValueEventListener listener;

        Listening(List<String> path, ValueEventListener listener)
        {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance()
    {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object get(List<String> path)
    {
        Object node = data;
        for (String key : path)
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Writes value (null removes) at path; listeners at, above or below it are told of a change. */
    synchronized void set(List<String> path, Object value)
    {
        if (Objects.equals(get(path), value)) return;
        data = with(data, path, 0, value);
        for (Listening listening : listenings) {
            if (isPrefix(listening.path, path) || isPrefix(path, listening.path))
                tell(listening);
        }
    }

    private static Object with(Object node, List<String> path, int i, Object value)
    {
        if (i == path.size()) return value;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
                map.put(entry.getKey().toString(), entry.getValue());
        }
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null)
            map.remove(path.get(i));
        else
            map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path)
    {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    synchronized void addListener(List<String> path, ValueEventListener listener)
    {
        Listening listening = new Listening(path, listener);
        listenings.add(listening);
        tell(listening);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener)
    {
        for (int i = listenings.size() - 1; i >= 0; i--) {
            if (listenings.get(i).listener == listener && listenings.get(i).path.equals(path))
                listenings.remove(i);
        }
    }

    private void tell(final Listening listening)
    {
        final DataSnapshot snapshot = new DataSnapshot(get(listening.path));
        mainHandler.post(new Runnable() {
            public void run() {
                boolean active;
                synchronized (FirebaseDatabase.this) {
                    active = listenings.contains(listening);
                }
                if (active)
                    listening.listener.onDataChange(snapshot);
            }
        });
    }
}
