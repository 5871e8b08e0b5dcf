/*
 * Runs a product search for a text query with a GET to "/products/search" that sends no
 * Authorization header, and returns the matches as a ProductList.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.ProductList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class SearchRequest extends SpringAndroidSpiceRequest<ProductList> {

    /**
     * This holds the raw query text; encoding happens only when the text fills the URI template in
     * loadDataFromNetwork.
     */
    private final String query;

    public SearchRequest(String query) {
        super(ProductList.class);
        this.query = query;
    }

    @Override
    public ProductList loadDataFromNetwork() throws Exception {
        // The query fills the URI template's variable, which encodes it: "red & blue" gives
        // "/products/search?search=red%20%26%20blue".
        String url = Constants.getBaseUrl() + "/products/search?search={query}";
        RestTemplate restTemplate = getRestTemplate();
        // The trailing argument binds to {query}. No converter is added here, so JSON parsing
        // relies on the template the spice service provides.
        return restTemplate.getForObject(url, ProductList.class, query);
    }

}
