/*
 * Fetches one user by id with an authorised GET and reads the JSON into a User, and createCacheKey
 * gives one key per user id.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.User;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Loads a user with their loved products and follow lists, and their orders when it is the
 * signed-in user.
 */
public class UserRequest extends SpringAndroidSpiceRequest<User> {

    /**
     * Used in both the request URL and the cache key, so the two always name the same user.
     */
    private final String userId;

    public UserRequest(String userId) {
        super(User.class);
        this.userId = userId;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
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
        // exchange is used rather than getForObject so that the request can carry the
        // Authorization header. With userId "12" it fetches /users/12.json under the base URL.
        ResponseEntity<User> response = restTemplate.exchange(Constants.getBaseUrl() + "/users/" + userId + ".json", HttpMethod.GET, request, User.class);
        return response.getBody();
    }

    /**
     * The key is the URL path without the base URL, so /users/12.json for userId "12", and two
     * requests for one id share it.
     */
    public String createCacheKey() {
        return "/users/" + userId + ".json";
    }
}
