// Stand-in for the Algolia search client's Client (Algolia, a hosted search service, cannot be
// reached here). No credentials are needed: its indices search the backend replacement (see Index).
package com.algolia.search.saas;

public class Client {
    public Client(String applicationId, String apiKey) {
    }

    public Index initIndex(String indexName) {
        return new Index(indexName);
    }
}
