/*
 * Loads one product by id with a GET to "/products/<id>.json" that sends no Authorization header,
 * and returns the parsed Product.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.Product;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class ProductRequest extends SpringAndroidSpiceRequest<Product> {

    private final String id;

    public ProductRequest(String id) {
        super(Product.class);
        this.id = id;
    }

    @Override
    public Product loadDataFromNetwork() throws Exception {
        // An id of "42" gives "/products/42.json". No converter is added, so parsing relies on the
        // template the spice service supplies.
        String url = Constants.getBaseUrl() + "/products/" + id + ".json";
        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.getForObject(url, Product.class);
    }

}
