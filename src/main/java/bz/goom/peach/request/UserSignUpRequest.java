/*
 * Registers a new user and returns the User that comes back from the server. Profile fields, the
 * password and its confirmation are posted as a URL-encoded form under "user[...]" keys to
 * "/users.json" with no Authorization header. The JSON reply is read into a User.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.User;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UserSignUpRequest extends SpringAndroidSpiceRequest<User> {

    private final User user;

    public UserSignUpRequest(User user) {
        super(User.class);
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // Values are read from the User when the request runs, so changes made before execution
        // are the ones sent.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.set("user[name]", user.getName());
        parameters.set("user[phone]", user.getPhone());
        parameters.set("user[email]", user.getEmail());
        parameters.set("user[image]", user.getImage());
        parameters.set("user[password]", user.getPassword());
        // Both passwords are sent as given; no check that they match happens here.
        parameters.set("user[password_confirmation]", user.getPassword_confirmation());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + "/users.json", request, User.class);
    }

    /**
     * "add_user" is the same key for every sign-up whatever the user data, unlike the per-page key
     * in ProductsRequest.
     */
    public String createCacheKey() {
        return "add_user";
    }

}
