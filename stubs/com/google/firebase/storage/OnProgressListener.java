/* Stand-in for Firebase Storage's progress listener (see FirebaseStorage). */
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
