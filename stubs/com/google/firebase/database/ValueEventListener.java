// Working in-memory replacement of the Firebase ValueEventListener, not the real client.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    // Never called: the in-memory database has no server that could refuse a read.
    void onCancelled(DatabaseError databaseError);
}
