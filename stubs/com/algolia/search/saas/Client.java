// Stand-in for com.algolia.search.saas.Client: the Algolia account, whose indices live in memory.
package com.algolia.search.saas;

public class Client {
    /** The app id and key pick nothing here: there is one in-memory service. */
    public Client(String applicationID, String apiKey) {
    }

    public Index getIndex(String indexName) {
        return Index.named(indexName);
    }
}
