// Stand-in for com.algolia.search.saas.CompletionHandler: receives an Algolia answer or its error.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
