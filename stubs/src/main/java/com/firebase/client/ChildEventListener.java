/*
 * Stand-in for the Firebase 1.0 client API (see Firebase.java): told of each child of a location.
 */
package com.firebase.client;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled();
}
