// Stand-in for com.algolia.search.saas.Query: the search text and what the hits hold.
package com.algolia.search.saas;

import java.util.Arrays;
import java.util.List;

public class Query {
    final String query;
    List<String> attributesToRetrieve;
    int hitsPerPage = 20;

    public Query(String query) {
        this.query = query;
    }

    public Query setAttributesToRetrieve(String... attributes) {
        attributesToRetrieve = Arrays.asList(attributes);
        return this;
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        // A null argument throws NullPointerException on unboxing in this stub, unlike Algolia's
        // Query, where null removes the setting.
        this.hitsPerPage = hitsPerPage;
        return this;
    }
}
