/*
 * Updates the shipping details of an order and returns the Order the server sends back. The
 * constructor builds the form fields once into a map. loadDataFromNetwork then posts that map
 * URL-encoded to "/orders/<id>/update_shipping_info" with the token Authorization header and reads
 * the JSON reply into an Order. Because the map is built up front, running the same instance again
 * sends the same values.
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

public class ShippingInfoUpdateRequest extends SpringAndroidSpiceRequest<Order> {

    private final String id;
    /**
     * This map is package-private and mutable, so code in the same package can change fields after
     * construction and before the request runs. LinkedMultiValueMap keeps the fields in insertion
     * order.
     */
    MultiValueMap<String, String> parameters;

    public ShippingInfoUpdateRequest(String id, String name, String address, String phone, String chinaProvince, String chinaCity, String chinaDistrict, String postalCode, String streetAddress, boolean defaultAddressBoolean) {
        super(Order.class);

        this.id = id;

        parameters = new LinkedMultiValueMap<String, String>();
        // The id goes into the form body here and, in loadDataFromNetwork, into the URL path as
        // well.
        parameters.set("id", id);
        parameters.set("name", name);
        parameters.set("address", address);
        parameters.set("phone", phone);
        parameters.set("china_province", chinaProvince);
        parameters.set("china_city", chinaCity);
        parameters.set("china_district", chinaDistrict);
        parameters.set("postal_code", postalCode);
        parameters.set("street_address", streetAddress);
        // Only true is sent. With false, the "default_address" key is left out of the form
        // entirely rather than sent as "false".
        if(defaultAddressBoolean) {
            parameters.set("default_address", String.valueOf(defaultAddressBoolean));
        }
    }

    @Override
    public Order loadDataFromNetwork() throws Exception {
        // An id of "12" gives "/orders/12/update_shipping_info".
        String path = String.format("/orders/%s/update_shipping_info", id);
        final HttpHeaders headers = new HttpHeaders();

        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);

        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        // The form converter writes the parameter map as the body, and the Jackson converter reads
        // the reply into an Order.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + path, request, Order.class);
    }
}
