// Stand-in for com.algolia.search.saas.Index: one in-memory index per name, holding JSON objects by
// objectID; the indices start with the "algolia" part of /firestore-seed.json ({name: [objects]}).
// A search hit is an object where every word of the query begins a word of one of its text
// attributes, case-insensitively. Handlers are called on the main thread, as the real client does.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Index {
    /** Indices by name; AppTest clears it by reflection before each test (the seed loads again). */
    static final Map<String, Index> indices = new HashMap<>();

    private final Map<String, JSONObject> objects = new TreeMap<>();

    private Index() {}

    static Index named(String name) {
        if (indices.isEmpty()) {
            loadSeed();
        }
        return indices.computeIfAbsent(name, n -> new Index());
    }

    private static void loadSeed() {
        try (InputStream in = Index.class.getResourceAsStream("/firestore-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("algolia");
            for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
                String name = names.next();
                Index index = new Index();
                JSONArray array = seed.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    index.objects.put(array.getJSONObject(i).getString("objectID"), array.getJSONObject(i));
                }
                indices.put(name, index);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read /firestore-seed.json", e);
        }
    }

    public void searchAsync(Query query, CompletionHandler handler) {
        String[] words = words(query.query).split(" ");
        JSONArray hits = new JSONArray();
        try {
            for (JSONObject object : objects.values()) {
                // Hits come in objectID order from the TreeMap and stop at hitsPerPage, unlike
                // Algolia, which ranks hits by relevance and tolerates typos.
                if (hits.length() < query.hitsPerPage && matchesAll(object, words)) {
                    JSONObject hit = new JSONObject().put("objectID", object.getString("objectID"));
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (query.attributesToRetrieve == null || query.attributesToRetrieve.contains(key)) {
                            hit.put(key, object.get(key));
                        }
                    }
                    hits.put(hit);
                }
            }
            answer(handler, new JSONObject().put("hits", hits));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveObjectsAsync(JSONArray array, CompletionHandler handler) {
        JSONArray objectIDs = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                String objectID = array.getJSONObject(i).getString("objectID");
                objects.put(objectID, new JSONObject(array.getJSONObject(i).toString()));
                objectIDs.put(objectID);
            }
            answer(handler, new JSONObject().put("objectIDs", objectIDs));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteObjectAsync(String objectID, CompletionHandler handler) {
        objects.remove(objectID);
        try {
            answer(handler, new JSONObject().put("objectID", objectID));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matchesAll(JSONObject object, String[] queryWords) {
        StringBuilder text = new StringBuilder(" ");
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            Object value = object.opt(keys.next());
            if (value instanceof String) {
                text.append(words((String) value)).append(' ');
            }
        }
        for (String word : queryWords) {
            if (!word.isEmpty() && text.indexOf(" " + word) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Lower-cased words separated by single spaces. */
    private static String words(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static void answer(CompletionHandler handler, JSONObject content) {
        // The error argument is always null here, so no request ever fails, unlike Algolia, which
        // reports network and server errors through it.
        new Handler(Looper.getMainLooper()).post(() -> handler.requestCompleted(content, null));
    }
}
