// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served: a
// location with optional child ordering, equalTo filter and limitToLast, evaluated over the
// in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final Object NONE = new Object();

    final FirebaseDatabase database;
    final List<String> path;
    private final boolean ordered;
    private final List<String> orderByChild;
    private final Object equalTo;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, false, null, NONE, 0);
    }

    private Query(FirebaseDatabase database, List<String> path, boolean ordered, List<String> orderByChild,
                  Object equalTo, int limitToLast) {
        this.database = database;
        this.path = path;
        this.ordered = ordered;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByChild(String path) {
        // A second call replaces the order here; the real client throws when orderBy is called
        // twice on one query.
        return new Query(database, this.path, true, split(path), equalTo, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(database, path, true, orderByChild, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, true, orderByChild, equalTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    /** The node as this query sees it: children in query order, filtered and limited. */
    Object view(Object node) {
        if (!ordered) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(Tree.asNode(node).entrySet());
        final List<String> by = orderByChild;
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = by == null ? 0 : Tree.compareValues(Tree.get(a.getValue(), by), Tree.get(b.getValue(), by));
                return c != 0 ? c : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (equalTo != NONE) {
            List<Map.Entry<String, Object>> matching = new ArrayList<>();
            for (Map.Entry<String, Object> child : children) {
                // Without orderByChild this filters on the key, whereas the real client then
                // compares against each child's priority.
                Object key = by == null ? child.getKey() : Tree.get(child.getValue(), by);
                if (Objects.equals(key, equalTo)) {
                    matching.add(child);
                }
            }
            children = matching;
        }
        // A limit of zero or less means no limit here; the real limitToLast() throws
        // IllegalArgumentException for it.
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        if (children.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            view.put(child.getKey(), child.getValue());
        }
        return view;
    }

    @Override
    public String toString() {
        return getRef().toString() + (ordered ? " " + Arrays.asList(orderByChild, equalTo == NONE ? null : equalTo, limitToLast) : "");
    }
}
