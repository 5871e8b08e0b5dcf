/*
 * Fetches query suggestions for partial search text with a GET to "/queries/suggest" that sends no
 * Authorization header, and returns them as a QueryList.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.QueryList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class SuggestRequest extends SpringAndroidSpiceRequest<QueryList> {

    private final String query;

    public SuggestRequest(String query) {
        super(QueryList.class);
        this.query = query;
    }

    @Override
    public QueryList loadDataFromNetwork() throws Exception {
        // The query fills the URI template's variable, which encodes it; "sh" gives
        // "/queries/suggest?query=sh".
        String url = Constants.getBaseUrl() + "/queries/suggest?query={query}";
        RestTemplate restTemplate = getRestTemplate();
        // The trailing argument binds to {query}. No converter is added, so parsing depends on the
        // converters the supplied template already has.
        return restTemplate.getForObject(url, QueryList.class, query);
    }

}
