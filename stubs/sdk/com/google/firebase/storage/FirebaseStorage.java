// Stand-in for Firebase, which no registry serves: storage keeps each file under a folder of the
// app's files on this machine and hands back its location.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        // A new object on every call, where Firebase returns a shared instance; getReference needs
        // initializeApp first.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseApp.getContext().getFilesDir(), "firebase_storage"));
    }
}
