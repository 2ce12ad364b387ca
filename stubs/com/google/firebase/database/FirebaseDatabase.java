// Working in-memory replacement of the Firebase Realtime Database entry point, not the real
// client: there is no server, the tree lives in memory for the life of the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Guards the tree and both registration lists. Listeners are never called while it is held.
    final Object lock = new Object();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The value at the root: null, or a TreeMap whose values are leaves or further TreeMaps.
    private Object root;
    final List<ValueRegistration> singleValueListeners = new ArrayList<>();
    final List<ChildRegistration> childListeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    // Nothing is ever written to disk, so the setting has no effect.
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // --- Used by DatabaseReference, always with lock held. ---

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        // Writing below a leaf replaces the leaf with an inner node.
        TreeMap<String, Object> map = node instanceof TreeMap
                ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        // An inner node without children does not exist, as in Firebase.
        return map.isEmpty() ? null : map;
    }

    // Whole numbers are stored, and so read back, as Long.
    static Object convert(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    // Deep copy of a node, so snapshots stay unchanged by later writes and can be read on any
    // thread.
    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    static class ValueRegistration {
        final List<String> path;
        final ValueEventListener listener;

        ValueRegistration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    static class ChildRegistration {
        final List<String> path;
        final ChildEventListener listener;
        // False until the children already there have been read for the first delivery.
        boolean active;

        ChildRegistration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
