// Stand-in for the Algolia search client's AlgoliaException (Algolia, a hosted search service,
// cannot be reached here).
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) {
        super(message);
    }
}
