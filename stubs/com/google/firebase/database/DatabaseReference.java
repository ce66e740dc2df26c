// Stand-in for the Firebase Realtime Database (not served here; the data lives on its server): a path in the database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * child() drops empty parts and, unlike the real one, accepts keys with '.', '#', '$', '[' or ']'
 * instead of throwing.
 */
public class DatabaseReference
{
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path)
    {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRoot()
    {
        return new DatabaseReference(database, new ArrayList<String>());
    }

    public DatabaseReference getRef()
    {
        return this;
    }

    public DatabaseReference child(String pathString)
    {
        List<String> childPath = new ArrayList<String>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty())
                childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value)
    {
        database.set(path, value);
    }

    public void removeValue()
    {
        database.set(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener)
    {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener)
    {
        database.removeListener(path, listener);
    }
}
