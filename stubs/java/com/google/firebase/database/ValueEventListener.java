// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served:
// value events, delivered on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
