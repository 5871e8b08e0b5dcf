/*
 * Posts a product review as a form to /products/<productId>/comments.json with the user's token,
 * and reads the stored comment back from the JSON reply.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Comment;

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
 * Posts a review of a product and returns it as stored, with the reviewer's image.
 */
public class CommentRequest extends SpringAndroidSpiceRequest<Comment> {

    /**
     * Only its body is sent; every other field of this object stays on the client.
     */
    private final Comment comment;
    private final String productId;

    public CommentRequest(Comment comment, String productId) {
        super(Comment.class);
        this.comment = comment;
        this.productId = productId;
    }

    @Override
    public Comment loadDataFromNetwork() throws Exception {
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        // Example: the body "Great" goes out as comment[body]=Great, URL-encoded by the form
        // converter.
        parameters.set("comment[body]", comment.getBody());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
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
        // postForObject both sends the form and turns the reply into a Comment through the Jackson
        // converter added above.
        return restTemplate.postForObject(Constants.getBaseUrl() + "/products/" + productId + "/comments.json", request, Comment.class);
    }
}
