// Stand-in for com.google.firebase.firestore.CollectionReference: documents by id, and add() with a
// generated id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Objects;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new HashMap<>());
    }

    public DocumentReference document(String id) {
        // Unlike Firestore, which rejects an empty id or one that forms a subcollection path, this
        // accepts any non-null id.
        Objects.requireNonNull(id, "Provided document path must not be null.");
        return new DocumentReference(firestore, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        DocumentReference reference = document(id.toString());
        return MainThreadTask.run(() -> {
            reference.write(data, false, false);
            return reference;
        });
    }
}
