// Stand-in for Firebase Authentication's user (not served here; accounts live on its server).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser
{
    private final String uid;
    private final String email;
    private final String displayName;

    public FirebaseUser(String uid, String email, String displayName)
    {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid()
    {
        return uid;
    }

    public String getEmail()
    {
        return email;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /** Deletes the account, which signs it out. */
    public Task<Void> delete()
    {
        // Always succeeds; the SDK's delete can fail, e.g. for want of a recent sign-in.
        if (FirebaseAuth.getInstance().getCurrentUser() == this)
            FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
