// Stand-in for Firebase, which no registry serves: storage keeps each file under a folder of the
// app's files on this machine and hands back its location.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public class TaskSnapshot {
        public Uri getDownloadUrl() {
            return location;
        }
    }

    private final Uri location;
    private final Exception failure;

    UploadTask(Uri location, Exception failure) {
        this.location = location;
        this.failure = failure;
    }

    /**
     * Calls the listener at once on the calling thread, where Firebase calls it on the main thread
     * after the upload ends.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        if (failure == null) {
            listener.onSuccess(new TaskSnapshot());
        }
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }
}
