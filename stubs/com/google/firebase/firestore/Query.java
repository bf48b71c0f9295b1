// Stand-in for com.google.firebase.firestore.Query: a collection's documents, optionally filtered by
// equal field values, read in document-id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> equalities) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
    }

    /**
     * A dotted field such as "a.b" is one literal key here, unlike Firestore.
     */
    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(equalities);
        more.put(field, CustomClassMapper.serialize(value));
        return new Query(firestore, path, more);
    }

    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        return MainThreadTask.run(() -> {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            // '0' follows '/', so this range holds every path below the collection.
            for (Map.Entry<String, Map<String, Object>> entry
                    : firestore.documents.subMap(path + "/", path + "0").entrySet()) {
                String id = entry.getKey().substring(path.length() + 1);
                if (!id.contains("/") && matches(entry.getValue())) {
                    found.add(new QueryDocumentSnapshot(id,
                            (Map<String, Object>) CustomClassMapper.serialize(entry.getValue())));
                }
            }
            return new QuerySnapshot(found);
        });
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> equality : equalities.entrySet()) {
            if (!data.containsKey(equality.getKey())
                    || !Objects.equals(data.get(equality.getKey()), equality.getValue())) {
                return false;
            }
        }
        return true;
    }
}
