/* Stand-in for Firebase Auth's user (see FirebaseAuth). */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Removes the account: the user is signed out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut();
        // This completes at once and never fails, unlike Firebase, where deletion can fail, for
        // example when the sign-in is not recent.
        return Tasks.forResult(null);
    }
}
