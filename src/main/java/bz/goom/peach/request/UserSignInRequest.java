/*
 * Posts an email and password as a urlencoded form to the sign-in endpoint and reads the JSON
 * reply into a User. No Authorization header is sent, since the token is what this request
 * obtains.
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

/**
 * Signs in with email and password. The server answers with the user and a token, or with a user
 * without an id when the pair is wrong.
 */
public class UserSignInRequest extends SpringAndroidSpiceRequest<User> {

    private final String email;
    private final String password;

    public UserSignInRequest(String email, String password) {
        super(User.class);
        this.email = email;
        this.password = password;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        // The bracketed keys nest both values under user in the form. set replaces any earlier
        // value, so each key carries exactly one.
        parameters.set("user[email]", email);
        parameters.set("user[password]", password);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        // The form converter encodes the map as the body and the Jackson converter parses the
        // reply. With Spring's default error handler, postForObject throws on a 4xx or 5xx status
        // instead of returning a User.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + "/users/sign_in.json", request, User.class);
    }
}
