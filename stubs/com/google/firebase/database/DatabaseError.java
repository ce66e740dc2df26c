// Stand-in for the Firebase Realtime Database (not served here; the data lives on its server): a read that failed, which the in-memory database
// never has.
package com.google.firebase.database;

public class DatabaseError
{
    public Exception toException()
    {
        return new Exception("database error");
    }
}
