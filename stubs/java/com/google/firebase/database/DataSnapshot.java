// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served: an
// immutable copy of a location's data. getValue(Class) fills a bean from the data through Gson,
// i.e. by field names.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return Tree.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == Object.class || valueType == Map.class) {
            return (T) getValue();
        }
        // Numbers and booleans become text here; the library throws DatabaseException for a
        // non-string value.
        if (valueType == String.class && !(value instanceof Map)) {
            return (T) String.valueOf(value);
        }
        return Tree.GSON.fromJson(Tree.GSON.toJsonTree(getValue()), valueType);
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Tree.get(value, Query.split(path)));
    }

    public boolean hasChild(String path) {
        return Tree.get(value, Query.split(path)) != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
