/* Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase). */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Fills a bean of the given class through its no-argument constructor and setters. */
    public <T> T getValue(Class<T> type) {
        return Beans.fromTree(value, type);
    }
}
