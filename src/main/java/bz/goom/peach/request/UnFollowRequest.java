/*
 * Asks the server, with the stored token, to end one user's follow of another, and reads the JSON
 * reply as a UserList. loadDataFromNetwork builds the headers and an empty body, adds the form and
 * JSON converters, and then posts through Spring's RestTemplate.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.UserList;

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
 * Ends the follow; returns the followed user's followers.
 */
public class UnFollowRequest extends SpringAndroidSpiceRequest<UserList> {

    /**
     * followedId goes first in the path and followerId second, so swapping the constructor
     * arguments unfollows the wrong pair.
     */
    private final String followedId;
    private final String followerId;

    public UnFollowRequest(String followedId, String followerId) {
        super(UserList.class);
        this.followedId = followedId;
        this.followerId = followerId;
    }

    @Override
    public UserList loadDataFromNetwork() throws Exception {
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The header value is the literal prefix Token token= followed by the token kept in
        // Preference.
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
        // With followedId "7" and followerId "3" the path is /relationships/7/unfollow/3, with no
        // .json suffix, unlike the other endpoints in these requests.
        return restTemplate.postForObject(Constants.getBaseUrl() + String.format("/relationships/%s/unfollow/%s", followedId, followerId), request, UserList.class);
    }
}
