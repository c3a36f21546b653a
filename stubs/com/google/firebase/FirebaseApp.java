/*
 * Stand-in for Firebase's app holder (Firebase is not served here): it finds the application
 * context for the other Firebase stand-ins, as Firebase's start-up provider would hand it over.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /**
     * This is static here and found through ActivityThread, unlike Firebase's, which is called on
     * an app instance.
     */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }
}
