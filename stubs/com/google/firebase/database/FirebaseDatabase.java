/*
 * Stand-in for Firebase Realtime Database (not served here), a small working replacement of the
 * server: the JSON tree is kept in database.json in the Firebase server folder (FirebaseServer).
 * Beans are stored through their getters and read back through their setters; child listeners hear
 * the children that exist when they are added and those added later, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private File file() {
        return new File(FirebaseServer.folder(), "database.json");
    }

    synchronized JSONObject readRoot() {
        try {
            File file = file();
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable database", e);
        }
    }

    /** Returns the node at the path, or null. */
    synchronized Object read(String path) {
        Object node = readRoot();
        for (String segment : DatabaseReference.segments(path)) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(segment);
        }
        return node;
    }

    /** Writes a value (null removes the node), then tells the listeners of its parent. */
    synchronized void write(String path, Object value) throws JSONException, IOException {
        JSONObject root = readRoot();
        List<String> segments = DatabaseReference.segments(path);
        JSONObject node = root;
        for (String segment : segments.subList(0, segments.size() - 1)) {
            JSONObject next = node.optJSONObject(segment);
            if (next == null) {
                next = new JSONObject();
                node.put(segment, next);
            }
            node = next;
        }
        String key = segments.get(segments.size() - 1);
        boolean existed = node.has(key);
        Object tree = Beans.toTree(value);
        if (tree == null) {
            node.remove(key);
        } else {
            node.put(key, tree);
        }
        Files.write(file().toPath(), root.toString().getBytes(StandardCharsets.UTF_8));

        String parent = String.join("/", segments.subList(0, segments.size() - 1));
        for (Object[] entry : new ArrayList<>(listeners)) {
            // Only listeners on the written node's direct parent are told. A write deeper down,
            // such as to a/b/c with a listener on a, reports nothing here, though Firebase reports
            // that child b changed.
            if (entry[0].equals(parent)) {
                notify((ChildEventListener) entry[1], key, tree, existed);
            }
        }
    }

    private void notify(final ChildEventListener listener, final String key, final Object tree,
                        final boolean existed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot = new DataSnapshot(key, tree);
                if (tree == null) {
                    listener.onChildRemoved(snapshot);
                } else if (existed) {
                    // previousChildName is always null here, where Firebase passes the preceding
                    // sibling's key, and onChildMoved is never called.
                    listener.onChildChanged(snapshot, null);
                } else {
                    listener.onChildAdded(snapshot, null);
                }
            }
        });
    }

    synchronized void addListener(String path, ChildEventListener listener) {
        listeners.add(new Object[]{path, listener});
        Object node = read(path);
        if (node instanceof JSONObject) {
            JSONObject children = (JSONObject) node;
            // Existing children arrive in JSONObject's key order here, not sorted by key as in
            // Firebase.
            for (Iterator<String> keys = children.keys(); keys.hasNext(); ) {
                String key = keys.next();
                notify(listener, key, children.opt(key), false);
            }
        }
    }

    synchronized void removeListener(String path, ChildEventListener listener) {
        for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            if (entry[0].equals(path) && entry[1] == listener) {
                it.remove();
            }
        }
    }
}
