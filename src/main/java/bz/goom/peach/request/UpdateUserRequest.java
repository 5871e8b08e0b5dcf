/*
 * Sends a user's name, phone, email and image to the server and returns the same User object it
 * was given. The fields go as a URL-encoded form under "user[...]" keys with the token
 * Authorization header, sent by PUT to "/users/<id>". RestTemplate.put returns nothing, so no part
 * of the response reaches the caller.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.User;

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

public class UpdateUserRequest extends SpringAndroidSpiceRequest<User> {

    private final User user;

    public UpdateUserRequest(User user) {
        super(User.class);
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // Values are read from the User when the request runs, not when it is built, so changes
        // made to the object before execution are the ones sent.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.set("user[name]", user.getName());
        parameters.set("user[phone]", user.getPhone());
        parameters.set("user[email]", user.getEmail());
        // The image goes as a plain string form field, not as file data.
        parameters.set("user[image]", user.getImage());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);

        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // With an id of 7 the URL is "/users/7".
        restTemplate.put(Constants.getBaseUrl() + "/users/" + user.getId(), request);
        // The caller gets back the object it passed in, unchanged by anything the server did.
        return user;
    }

}
