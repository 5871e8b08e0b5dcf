/*
 * Posts an empty, token-authorised form to the order's cancel endpoint and turns the JSON reply
 * into an Order. RoboSpice calls loadDataFromNetwork off the main thread, where it builds the
 * headers, body and converters and then hands the call to Spring's RestTemplate.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Order;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Cancels an order that is still being prepared and returns it.
 */
public class OrderCancelRequest extends SpringAndroidSpiceRequest<Order> {

    /**
     * Placed verbatim into the URL path, so for orderId "42" the target is the base URL followed
     * by /orders/42/cancel.json.
     */
    private final String orderId;

    public OrderCancelRequest(String orderId) {
        super(Order.class);
        this.orderId = orderId;
    }

    @Override
    public Order loadDataFromNetwork() throws Exception {
        // No fields are sent: the map stays empty, so the POST carries only its headers.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        // The form converter writes the empty map as the urlencoded body, and the Jackson
        // converter reads the JSON reply into an Order.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + "/orders/" + orderId + "/cancel.json", request, Order.class);
    }
}
