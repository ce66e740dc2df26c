// Stand-in for the Firebase Realtime Database (not served here; the data lives on its server): told of the value at a path.
package com.google.firebase.database;

public interface ValueEventListener
{
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
