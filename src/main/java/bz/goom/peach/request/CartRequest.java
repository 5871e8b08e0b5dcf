/*
 * Fetches the cart with an authenticated GET to /cart.json, or returns null without any network
 * call when no token is stored.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Cart;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Loads the signed-in user's cart; null when nobody is signed in.
 */
public class CartRequest extends SpringAndroidSpiceRequest<Cart> {


    public CartRequest() {
        super(Cart.class);
    }

    @Override
    public Cart loadDataFromNetwork() throws Exception {
        // Signed out there is no cart to ask for.
        if (Preference.getInstance().getToken() == null) {
            return null;
        }

        HttpHeaders headers = new HttpHeaders();
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                // Reads the token again when the header is written, rather than reusing the value
                // checked above.
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        HttpEntity<?> request = new HttpEntity<Object>(headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // Uses exchange rather than getForObject so the request can carry the Authorization
        // header; the result is the reply body parsed as a Cart.
        ResponseEntity<Cart> response = restTemplate.exchange(Constants.getBaseUrl() + "/cart.json", HttpMethod.GET, request, Cart.class);
        return response.getBody();
    }
}
