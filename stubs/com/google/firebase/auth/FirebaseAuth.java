/*
 * Stand-in for Firebase Auth (sign-in is a service that is not rebuilt here): the signed-in user
 * (name and e-mail, uid derived from the e-mail) is kept in the app's preferences. Auth state
 * listeners hear the current state when they are added, and each sign-in and sign-out, on the
 * main thread.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return FirebaseApp.getApplicationContext()
                .getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences preferences = preferences();
        String email = preferences.getString("email", null);
        return email == null ? null
                : new FirebaseUser(uidOf(email), preferences.getString("name", ""), email);
    }

    static String uidOf(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(email.trim().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            // Firebase's server assigns uids; here the uid is the first 28 hex characters of the
            // SHA-1 of the trimmed, lower-cased address, so the same address always gives the same
            // uid whatever its case or surrounding spaces.
            return String.format(Locale.US, "%040x", new BigInteger(1, digest)).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called by the sign-in screen of AuthUI's stand-in. */
    public void signIn(String name, String email) {
        preferences().edit().putString("name", name).putString("email", email).commit();
        notifyListeners();
    }

    public void signOut() {
        preferences().edit().clear().commit();
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            tell(listener);
        }
    }

    private void tell(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener that is removed before the posted call runs is not told.
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
