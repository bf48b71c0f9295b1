// Stand-in for com.algolia.search.saas.AlgoliaException: an Algolia request's error.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
}
