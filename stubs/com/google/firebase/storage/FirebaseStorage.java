// Stand-in for com.google.firebase.storage.FirebaseStorage: the bucket's files kept in memory by path.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    /** File bytes by path ("images/..."), read from Glide's threads too; AppTest clears it
     * by reflection before each test. */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
