/*
 * Fetches an Order from "/orders/new.json" with a GET whose Authorization header has the form
 * "Token token=<token>", using the token from Preference. A new RestTemplate with a Jackson
 * converter reads the JSON body, which is returned. There is no null-token check, so with no token
 * the concatenation sends "Token token=null".
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Order;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class OrderRequest extends SpringAndroidSpiceRequest<Order> {

    public OrderRequest() {
        super(Order.class);
    }

    @Override
    public Order loadDataFromNetwork() throws Exception {
        // The path is fixed, so every instance asks for the same resource and the constructor
        // takes no arguments.
        String url = Constants.getBaseUrl() + "/orders/new.json";

        HttpHeaders requestHeaders = new HttpHeaders();
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        requestHeaders.setAuthorization(authHeader);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // This code builds its own template instead of calling getRestTemplate, so the converter
        // added here belongs to this call alone.
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        ResponseEntity<Order> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Order.class);
        return responseEntity.getBody();
    }

}
