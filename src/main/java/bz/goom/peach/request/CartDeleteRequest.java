/*
 * Deletes one cart line by sending an authenticated DELETE to /cart/order_products/<id>.json with
 * no body, and returns the line that the server sends back.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.OrderProduct;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Removes a line from the cart and returns the removed line.
 */
public class CartDeleteRequest extends SpringAndroidSpiceRequest<OrderProduct> {

    /**
     * Only its id is used, to build the URL.
     */
    private final OrderProduct orderProduct;

    public CartDeleteRequest(OrderProduct orderProduct) {
        super(OrderProduct.class);
        this.orderProduct = orderProduct;
    }

    @Override
    public OrderProduct loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        // Carries headers only, with no body.
        HttpEntity<?> request = new HttpEntity<Object>(headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // exchange is used because RestTemplate.delete returns nothing; it also carries the
        // Authorization header. Example: line id 12 targets /cart/order_products/12.json.
        ResponseEntity<OrderProduct> response = restTemplate.exchange(Constants.getBaseUrl() + "/cart/order_products/" + orderProduct.getId() + ".json", HttpMethod.DELETE, request, OrderProduct.class);
        return response.getBody();
    }
}
