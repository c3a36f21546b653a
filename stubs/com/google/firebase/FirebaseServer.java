/*
 * Stand-in support (Firebase is not served here): where the Firebase stand-ins keep the server's
 * data on this machine. The folder is the system property "firebase.server.dir", or else
 * firebase-server in the app's files folder.
 */
package com.google.firebase;

import java.io.File;

public final class FirebaseServer {

    private FirebaseServer() {
    }

    public static File folder() {
        String path = System.getProperty("firebase.server.dir");
        File folder = path != null ? new File(path)
                : new File(FirebaseApp.getApplicationContext().getFilesDir(), "firebase-server");
        folder.mkdirs();
        return folder;
    }
}
