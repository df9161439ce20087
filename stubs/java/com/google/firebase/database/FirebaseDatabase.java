// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served: one
// in-memory JSON tree per process. Writes apply at once; value and child listeners get their
// events on the main looper, as with the real client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Map<String, Object> root = Tree.emptyNode();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here; the real getInstance() throws IllegalStateException when the
     * default app has not been initialised.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        return Tree.get(root, path);
    }

    /** Replaces the values at the given paths in one step, then tells the listeners. */
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            Object node = Tree.set(root, entry.getKey(), 0, entry.getValue());
            root = node == null ? Tree.emptyNode() : Tree.asNode(node);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    synchronized void register(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener, once);
        if (!once) {
            registrations.add(registration);
        }
        registration.update();
    }

    /**
     * Removes the listener from every query it was added to, whereas the real client removes it
     * only from the query that removeEventListener was called on.
     */
    synchronized void unregister(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener == listener || registration.childListener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One listener at one query; keeps the last view it was told about. */
    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;
        boolean reported;
        LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();
        Object lastValue;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        void update() {
            final Object value = query.view(Tree.get(root, query.path));
            if (valueListener != null) {
                if (reported && Objects.equals(value, lastValue)) {
                    return;
                }
                reported = true;
                lastValue = value;
                final DataSnapshot snapshot = new DataSnapshot(query.getRef(), value);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            valueListener.onDataChange(snapshot);
                        }
                    }
                });
                return;
            }
            final LinkedHashMap<String, Object> children = new LinkedHashMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    children.put((String) entry.getKey(), entry.getValue());
                }
            }
            final LinkedHashMap<String, Object> previous = lastChildren;
            lastChildren = children;
            final DatabaseReference ref = query.getRef();
            post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, Object> entry : previous.entrySet()) {
                        if (active && !children.containsKey(entry.getKey())) {
                            childListener.onChildRemoved(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
                        }
                    }
                    String previousKey = null;
                    for (Map.Entry<String, Object> entry : children.entrySet()) {
                        DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                        if (!active) {
                            return;
                        }
                        if (!previous.containsKey(entry.getKey())) {
                            childListener.onChildAdded(snapshot, previousKey);
                        } else if (!Objects.equals(previous.get(entry.getKey()), entry.getValue())) {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                        previousKey = entry.getKey();
                    }
                }
            });
        }
    }
}
