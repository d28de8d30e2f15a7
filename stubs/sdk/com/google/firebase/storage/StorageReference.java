// Stand-in for Firebase, which no registry serves: storage keeps each file under a folder of the
// app's files on this machine and hands back its location.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the file into storage at once; the task tells how it went. */
    public UploadTask putFile(Uri uri) {
        file.getParentFile().mkdirs();
        // Opens the source by its path, so only file Uris work; Firebase also reads content Uris,
        // and uploads in the background.
        try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new UploadTask(Uri.fromFile(file), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }
}
