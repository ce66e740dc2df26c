// Stand-in for Firebase Authentication (not served here; sign-in is a service): nobody is signed
// in unless a test's own call to updateCurrentUser signs somebody in.
package com.google.firebase.auth;

public class FirebaseAuth
{
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance()
    {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    public void updateCurrentUser(FirebaseUser user)
    {
        currentUser = user;
    }

    public void signOut()
    {
        currentUser = null;
    }
}
