/*
 * Sends an authorised HTTP DELETE for one user's like of one product and returns the JSON reply as
 * a UserList.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.UserList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Takes the user out of a product's likers and returns the likers.
 */
public class UnLikeRequest extends SpringAndroidSpiceRequest<UserList> {

    private final String userId;
    private final String productId;

    public UnLikeRequest(String userId, String productId) {
        super(UserList.class);
        this.userId = userId;
        this.productId = productId;
    }

    @Override
    public UserList loadDataFromNetwork() throws Exception {
        // No content type is set and no form converter is added, because the DELETE carries no
        // body, only the Authorization header.
        HttpHeaders headers = new HttpHeaders();
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        HttpEntity<?> request = new HttpEntity<Object>(headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // exchange is used instead of RestTemplate.delete, which returns nothing, so that the
        // reply body can be read. For productId "5" and userId "9" the path is
        // /products/5/likes/9.json.
        ResponseEntity<UserList> response = restTemplate.exchange(Constants.getBaseUrl() + "/products/" + productId + "/likes/" + userId + ".json", HttpMethod.DELETE, request, UserList.class);
        // getBody is null when the server answers without a body.
        return response.getBody();
    }
}
