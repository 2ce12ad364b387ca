// Working in-memory replacement of the Firebase DatabaseReference, not the real client. A
// reference is a path of keys into FirebaseDatabase's tree. Listeners are always called later on
// the main thread, never from inside the caller's stack.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(db, Collections.unmodifiableList(childPath));
    }

    // Stores the value here, replacing what was there. Null removes it.
    public void setValue(Object value) {
        Object stored = FirebaseDatabase.convert(value);
        synchronized (db.lock) {
            // Child keys each active child listener above or below this path sees before the write.
            List<FirebaseDatabase.ChildRegistration> affected = new ArrayList<>();
            List<Set<String>> keysBefore = new ArrayList<>();
            for (FirebaseDatabase.ChildRegistration reg : db.childListeners) {
                if (reg.active && related(reg.path, path)) {
                    affected.add(reg);
                    keysBefore.add(new HashSet<>(childKeys(db.read(reg.path))));
                }
            }
            db.write(path, stored);
            // Every child that did not exist before the write is reported as added.
            for (int i = 0; i < affected.size(); i++) {
                final FirebaseDatabase.ChildRegistration reg = affected.get(i);
                Object node = db.read(reg.path);
                for (String key : childKeys(node)) {
                    if (keysBefore.get(i).contains(key)) continue;
                    @SuppressWarnings("unchecked")
                    TreeMap<String, Object> map = (TreeMap<String, Object>) node;
                    final DataSnapshot snapshot = new DataSnapshot(key, FirebaseDatabase.copy(map.get(key)));
                    final String previousKey = map.lowerKey(key);
                    db.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRegistered(reg)) reg.listener.onChildAdded(snapshot, previousKey);
                        }
                    });
                }
            }
        }
    }

    public void removeValue() {
        setValue(null);
    }

    // Delivers one snapshot of what is here when the event runs, unless removed before that.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final FirebaseDatabase.ValueRegistration reg = new FirebaseDatabase.ValueRegistration(path, listener);
        synchronized (db.lock) {
            db.singleValueListeners.add(reg);
            db.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataSnapshot snapshot;
                    synchronized (db.lock) {
                        if (!db.singleValueListeners.remove(reg)) return;
                        snapshot = new DataSnapshot(lastKey(), FirebaseDatabase.copy(db.read(path)));
                    }
                    reg.listener.onDataChange(snapshot);
                }
            });
        }
    }

    // onChildAdded for every child already here, then for each child added later.
    public void addChildEventListener(ChildEventListener listener) {
        final FirebaseDatabase.ChildRegistration reg = new FirebaseDatabase.ChildRegistration(path, listener);
        synchronized (db.lock) {
            db.childListeners.add(reg);
            db.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<DataSnapshot> children = new ArrayList<>();
                    synchronized (db.lock) {
                        if (!db.childListeners.contains(reg)) return;
                        // From here on, writes report their new children to this listener.
                        reg.active = true;
                        Object node = db.read(path);
                        for (String key : childKeys(node)) {
                            children.add(new DataSnapshot(key, FirebaseDatabase.copy(((Map<?, ?>) node).get(key))));
                        }
                    }
                    String previousKey = null;
                    for (DataSnapshot child : children) {
                        if (!isRegistered(reg)) return;
                        reg.listener.onChildAdded(child, previousKey);
                        previousKey = child.getKey();
                    }
                }
            });
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        synchronized (db.lock) {
            Iterator<FirebaseDatabase.ValueRegistration> it = db.singleValueListeners.iterator();
            while (it.hasNext()) {
                FirebaseDatabase.ValueRegistration reg = it.next();
                if (reg.listener == listener && reg.path.equals(path)) it.remove();
            }
        }
    }

    public void removeEventListener(ChildEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        synchronized (db.lock) {
            Iterator<FirebaseDatabase.ChildRegistration> it = db.childListeners.iterator();
            while (it.hasNext()) {
                FirebaseDatabase.ChildRegistration reg = it.next();
                if (reg.listener == listener && reg.path.equals(path)) it.remove();
            }
        }
    }

    private boolean isRegistered(FirebaseDatabase.ChildRegistration reg) {
        synchronized (db.lock) {
            return db.childListeners.contains(reg);
        }
    }

    private String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // True when one path is a prefix of the other, so a write at one can change the children of
    // the other.
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Set<String> childKeys(Object node) {
        if (!(node instanceof TreeMap)) return Collections.emptySet();
        @SuppressWarnings("unchecked")
        Set<String> keys = ((TreeMap<String, Object>) node).keySet();
        return keys;
    }
}
