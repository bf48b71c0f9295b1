// Stand-in for com.google.firebase.storage.StorageReference: one path of the in-memory bucket.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import java.io.InputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Paths are relative to the bucket root; empty segments are dropped, as in Storage. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    /** Reads the Uri through the application's ContentResolver, as the real client does. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(MainThreadTask.run(() -> {
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                FirebaseStorage.files.put(path, in.readAllBytes());
            }
            return new UploadTask.TaskSnapshot();
        }));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return MainThreadTask.run(() -> {
            byte[] bytes = FirebaseStorage.files.get(path);
            if (bytes == null) {
                throw new Exception("Object does not exist at location.");
            }
            if (bytes.length > maxDownloadSizeBytes) {
                throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded.");
            }
            return bytes.clone();
        });
    }
}
