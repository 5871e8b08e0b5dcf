/*
 * Loads one page of the product listing from "/welcome/index.json" with a GET that sends no
 * Authorization header, and returns the page as a ProductList.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.ProductList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class ProductsRequest extends SpringAndroidSpiceRequest<ProductList> {

    private final int page;

    public ProductsRequest(int page) {
        super(ProductList.class);
        this.page = page;
    }

    @Override
    public ProductList loadDataFromNetwork() throws Exception {
        String url = Constants.getBaseUrl() + "/welcome/index.json?page=" + page;
        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.getForObject(url, ProductList.class);
    }

    /**
     * The key is the relative path with the page number, so each page gets its own key. For
     * example, page 3 gives "/welcome/index.json?page=3".
     */
    public String createCacheKey() {
        return "/welcome/index.json?page=" + page;
    }

}
