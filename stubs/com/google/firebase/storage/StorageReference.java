/* Stand-in for Firebase Storage's reference (see FirebaseStorage). */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    private File stored() {
        return new File(new File(FirebaseServer.folder(), "storage"), path);
    }

    public UploadTask putFile(final Uri file) {
        final File target = stored();
        return new UploadTask(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws IOException {
                target.getParentFile().mkdirs();
                // Only plain file Uris work here, since the path is read as a File, while Firebase
                // also reads content Uris.
                Files.copy(new File(file.getPath()).toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return new UploadTask.TaskSnapshot(target.length());
            }
        });
    }

    public FileDownloadTask getFile(final Uri destination) {
        final File source = stored();
        return new FileDownloadTask(new Callable<FileDownloadTask.TaskSnapshot>() {
            @Override
            public FileDownloadTask.TaskSnapshot call() throws IOException {
                if (!source.isFile()) {
                    // Firebase fails with a StorageException here, not this FileNotFoundException.
                    throw new FileNotFoundException(path);
                }
                File target = new File(destination.getPath());
                target.getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new FileDownloadTask.TaskSnapshot(target.length());
            }
        });
    }

    public Task<Void> delete() {
        File file = stored();
        // The delete happens at once on the calling thread, while Firebase runs it asynchronously
        // and fails with a StorageException.
        if (!file.delete()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(null);
    }
}
