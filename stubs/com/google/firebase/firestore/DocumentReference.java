// Stand-in for com.google.firebase.firestore.DocumentReference: reads and writes one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        return MainThreadTask.run(() -> new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                (Map<String, Object>) CustomClassMapper.serialize(firestore.documents.get(path))));
    }

    public Task<Void> set(Object data) {
        // This accepts FieldValue.delete() and removes the field, where Firestore rejects it in a
        // set() without merge.
        return MainThreadTask.run(() -> write(data, false, false));
    }

    /** SetOptions.merge(): nested maps are merged field by field. */
    public Task<Void> set(Object data, SetOptions options) {
        // The options are ignored here, so SetOptions.mergeFields(...) acts like merge().
        return MainThreadTask.run(() -> write(data, true, true));
    }

    /**
     * Unlike Firestore, a dotted key such as "a.b" is not a nested field path here; it is stored
     * as one top-level field.
     */
    public Task<Void> update(Map<String, Object> data) {
        return MainThreadTask.run(() -> {
            if (!firestore.documents.containsKey(path)) {
                throw new Exception("NOT_FOUND: No document to update: " + path);
            }
            return write(data, true, false);
        });
    }

    /** Removes this document only; its subcollections stay, as in Firestore. */
    public Task<Void> delete() {
        return MainThreadTask.run(() -> {
            firestore.documents.remove(path);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    Void write(Object data, boolean keepOthers, boolean mergeMaps) {
        Map<String, Object> stored = firestore.documents.get(path);
        if (!keepOthers || stored == null) {
            stored = new HashMap<>();
        }
        apply(stored, (Map<String, Object>) CustomClassMapper.serialize(data), mergeMaps);
        firestore.documents.put(path, stored);
        return null;
    }

    /** FieldValue.delete() removes a field; with mergeMaps, maps merge into the stored maps. */
    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Object> target, Map<String, Object> fields, boolean mergeMaps) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            Object old = target.get(field.getKey());
            if (value instanceof FieldValue) {
                target.remove(field.getKey());
            } else if (mergeMaps && value instanceof Map) {
                Map<String, Object> merged = old instanceof Map ? (Map<String, Object>) old : new HashMap<>();
                apply(merged, (Map<String, Object>) value, true);
                target.put(field.getKey(), merged);
            } else {
                target.put(field.getKey(), value);
            }
        }
    }
}
