// Working in-memory replacement of the Firebase DataSnapshot, not the real client: an unchanging
// deep copy of one node, safe to read on any thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    // null, a leaf value, or a TreeMap of children owned by this snapshot alone.
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    // The leaf value, a Map copy for an inner node, or null when nothing is here.
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            Object node = snapshot.value instanceof TreeMap ? ((TreeMap<?, ?>) snapshot.value).get(key) : null;
            snapshot = new DataSnapshot(key, node);
        }
        return snapshot;
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? ((TreeMap<?, ?>) value).size() : 0;
    }
}
