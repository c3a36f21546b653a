/*
 * Stand-in for Firebase Storage (not served here), a working replacement that keeps the files in
 * the storage folder of the Firebase server folder (FirebaseServer), one file a reference path.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    /**
     * This never throws, unlike Firebase, which needs an initialized default app.
     */
    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
