// Stand-in for com.google.firebase.firestore.FirebaseFirestore: an in-memory document database, one
// per FirebaseApp. The default one starts from the "firestore" part of /firestore-seed.json:
//   {"firestore": {collection: {documentId: {field: value, ..., "_collections": {collection: {...}}}}}}
// where "_collections" holds a document's subcollections and {"_seconds": s, "_nanoseconds": n}
// (nanoseconds optional) is a Timestamp. Whole numbers are stored as Long, as Firestore does.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String DEFAULT_APP = "[DEFAULT]";

    /** Databases by app name; AppTest clears it by reflection before each test (the seed loads again). */
    static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    /** Documents by full path ("users/Ada/badges/streak_3"), so a collection's documents sort by id. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        FirebaseFirestore db = instances.get(DEFAULT_APP);
        if (db == null) {
            db = new FirebaseFirestore();
            db.loadSeed();
            instances.put(DEFAULT_APP, db);
        }
        return db;
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app.getName(), name -> new FirebaseFirestore());
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    private void loadSeed() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            loadCollections(seed.getJSONObject("firestore"), "");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read /firestore-seed.json", e);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadCollections(JSONObject collections, String parent) throws JSONException {
        for (Iterator<String> names = collections.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject docs = collections.getJSONObject(name);
            for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject doc = docs.getJSONObject(id);
                String path = parent + name + "/" + id;
                JSONObject subcollections = (JSONObject) doc.remove("_collections");
                if (subcollections != null) {
                    loadCollections(subcollections, path + "/");
                }
                documents.put(path, (Map<String, Object>) CustomClassMapper.serialize(fromJson(doc)));
            }
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.has("_seconds")) {
                return new Timestamp(object.getLong("_seconds"), object.optInt("_nanoseconds"));
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
