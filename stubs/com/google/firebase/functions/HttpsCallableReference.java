// Stand-in for com.google.firebase.functions.HttpsCallableReference: call() runs the project's one
// function here, addFirestoreDataToAlgolia, which copies the Firestore "posts" into the Algolia
// "posts" index (objectID = document id, with the document's text fields). Other names fail.
package com.google.firebase.functions;

import com.algolia.search.saas.Client;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.MainThreadTask;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Runs the function in-process, while Firebase sends an HTTPS request to the deployed
     * function.
     */
    public Task<HttpsCallableResult> call() {
        if (!name.equals("addFirestoreDataToAlgolia")) {
            return MainThreadTask.run(() -> {
                // A plain Exception here, while Firebase fails with a FirebaseFunctionsException
                // whose code is NOT_FOUND.
                throw new Exception("NOT_FOUND");
            });
        }
        TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        FirebaseFirestore.getInstance().collection("posts").get().addOnCompleteListener(read -> {
            if (!read.isSuccessful()) {
                result.setException(read.getException());
                return;
            }
            JSONArray objects = new JSONArray();
            try {
                for (QueryDocumentSnapshot post : read.getResult()) {
                    JSONObject object = new JSONObject().put("objectID", post.getId());
                    for (Map.Entry<String, Object> field : post.getData().entrySet()) {
                        if (field.getValue() instanceof String) {
                            object.put(field.getKey(), field.getValue());
                        }
                    }
                    objects.put(object);
                }
            } catch (JSONException e) {
                result.setException(e);
                return;
            }
            // The stand-in's indices are shared by name, whatever the app id and key.
            new Client("functions", "admin").getIndex("posts").saveObjectsAsync(objects, (content, error) -> {
                if (error != null) {
                    result.setException(error);
                } else {
                    // Carries no data, unlike Firebase, where getData() returns the function's
                    // answer.
                    result.setResult(new HttpsCallableResult());
                }
            });
        });
        return result.getTask();
    }
}
