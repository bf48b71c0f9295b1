// Stand-in for com.google.firebase.firestore.DocumentSnapshot: one document as it was when read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    /** data is null when the document does not exist. */
    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        // Unlike Firestore, a dotted path such as "a.b" is read as one literal key, not as a
        // nested field.
        return data == null ? null : CustomClassMapper.serialize(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) CustomClassMapper.serialize(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> type) {
        return data == null ? null : (T) CustomClassMapper.deserialize(CustomClassMapper.serialize(data), type);
    }
}
