/* Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    public DatabaseReference child(String childPath) {
        List<String> all = segments(path);
        all.addAll(segments(childPath));
        return new DatabaseReference(database, String.join("/", all));
    }

    public void setValue(Object value, final CompletionListener listener) {
        DatabaseError error = null;
        try {
            // The whole file is written on the calling thread before this returns; Firebase's
            // setValue returns at once and syncs in the background.
            database.write(path, value);
        } catch (Exception e) {
            error = new DatabaseError(e.toString());
        }
        final DatabaseError result = error;
        if (listener != null) {
            database.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(result, DatabaseReference.this);
                }
            });
        }
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Each key is a path below this reference. */
    public void updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            // Each path is written and saved on its own, and errors are dropped, so a failure part
            // way keeps the earlier writes; Firebase applies all paths as one atomic update.
            child(child.getKey()).setValue(child.getValue());
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }
}
