/*
 * Asks the server whether one user follows another and returns the answer as a Boolean.
 * loadDataFromNetwork builds the URL from getPath and adds an Authorization header made from the
 * token held in Preference. It then runs a GET through a new RestTemplate whose Jackson converter
 * reads the JSON body.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class IsFollowingRequest extends SpringAndroidSpiceRequest<Boolean> {

    private final String followedId;
    private final String followerId;

    public IsFollowingRequest(String followedId, String followerId) {
        super(Boolean.class);
        this.followedId = followedId;
        this.followerId = followerId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // getPath is public, so callers can read the same relative path. With followedId "5" and
        // followerId "9" it gives "/relationships/5/is_following/9".
        String path = getPath();
        String url = Constants.getBaseUrl() + path;

        HttpHeaders requestHeaders = new HttpHeaders();
        // The header value is "Token token=" followed by the stored token, so a token "abc" is
        // sent as "Token token=abc".
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        requestHeaders.setAuthorization(authHeader);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // exchange is used because it accepts an HttpEntity, which carries the Authorization
        // header; getForObject has no parameter for headers.
        ResponseEntity<Boolean> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Boolean.class);
        return responseEntity.getBody();
    }

    public String getPath() {
        return String.format("/relationships/%s/is_following/%s", followedId, followerId);
    }

}
