/*
 * Changes the count of one cart line. It form-encodes the new count, sends it with an
 * authenticated PUT to /cart/order_products/<id>.json, and returns the line as the reply describes
 * it. The OrderProduct supplies both the id for the URL and the count for the body.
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
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Sends a cart line's new count and returns the line as the server keeps it.
 */
public class CartUpdateRequest extends SpringAndroidSpiceRequest<OrderProduct> {

    /**
     * Read when the request runs, not when it is built, so any change to its count before then is
     * what gets sent.
     */
    private final OrderProduct orderProduct;

    public CartUpdateRequest(OrderProduct orderProduct) {
        super(OrderProduct.class);
        this.orderProduct = orderProduct;
    }

    @Override
    public OrderProduct loadDataFromNetwork() throws Exception {
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        // Example: a count of 3 is sent as order_product[count]=3.
        parameters.set("order_product[count]", String.valueOf(orderProduct.getCount()));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // Like the other cart requests, this re-reads the stored token each time the header is
        // written.
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // Uses exchange because RestTemplate.put returns nothing; with id 12 the URL ends in
        // /cart/order_products/12.json.
        ResponseEntity<OrderProduct> response = restTemplate.exchange(Constants.getBaseUrl() + "/cart/order_products/" + orderProduct.getId() + ".json", HttpMethod.PUT, request, OrderProduct.class);
        return response.getBody();
    }
}
