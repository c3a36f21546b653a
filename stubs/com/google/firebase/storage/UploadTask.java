/* Stand-in for Firebase Storage's upload (see FirebaseStorage). */
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> transfer) {
        super(transfer);
    }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        /**
         * This is the whole copied length, while Firebase's value grows as bytes go out.
         */
        public long getBytesTransferred() {
            return bytes;
        }
    }
}
