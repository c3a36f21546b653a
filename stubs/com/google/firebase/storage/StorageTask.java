/*
 * Stand-in for Firebase Storage's transfer task (see FirebaseStorage): the transfer runs on a
 * worker thread at once; listeners hear its progress and its end on the main thread, also when
 * they are added after it ended.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StorageTask<S> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<S>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<S>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean done;
    private S result;
    private Exception error;

    StorageTask(final Callable<S> transfer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                S value = null;
                Exception failure = null;
                try {
                    value = transfer.call();
                } catch (Exception e) {
                    failure = e;
                }
                final S finalValue = value;
                final Exception finalFailure = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalValue, finalFailure);
                    }
                });
            }
        }).start();
    }

    private void finish(S value, Exception failure) {
        done = true;
        result = value;
        error = failure;
        if (failure == null) {
            // Progress is heard only once, at the end and only on success, unlike Firebase, which
            // reports it during the transfer.
            for (OnProgressListener<S> listener : progressListeners) {
                listener.onProgress(value);
            }
        }
        tell();
    }

    private void tell() {
        if (!done) {
            return;
        }
        if (error == null) {
            for (OnSuccessListener<S> listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(error);
            }
        }
        successListeners.clear();
        failureListeners.clear();
    }

    private void tellLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tell();
            }
        });
    }

    public StorageTask<S> addOnProgressListener(OnProgressListener<S> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<S> addOnSuccessListener(OnSuccessListener<S> listener) {
        successListeners.add(listener);
        tellLater();
        return this;
    }

    public StorageTask<S> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        tellLater();
        return this;
    }
}
