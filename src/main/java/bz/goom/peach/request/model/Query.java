/*
 * Binds one search suggestion's text from the query key, which SuggestAdapter shows in its list.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A search suggestion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Query {
    String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
