/*
 * Sends a message to a recipient and returns the Message the server sends back. The recipient id
 * and text go in a URL-encoded form body under "message[...]" keys, with a token Authorization
 * header. The form is posted to "/messages.json" through the spice-supplied RestTemplate, and the
 * JSON reply is read into a Message.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Message;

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

public class MessageAddRequest extends SpringAndroidSpiceRequest<Message> {

    private final String recipientId;
    private final String text;

    public MessageAddRequest(String recipientId, String text) {
        super(Message.class);
        this.recipientId = recipientId;
        this.text = text;
    }

    @Override
    public Message loadDataFromNetwork() throws Exception {
        // set replaces any earlier value for a key rather than appending, so each key carries
        // exactly one value.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.set("message[recipient_id]", recipientId);
        parameters.set("message[text]", text);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // The header value is "Token token=" plus the token from Preference, the same form used by
        // the other authenticated requests here.
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        headers.setAuthorization(authHeader);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

        RestTemplate restTemplate = getRestTemplate();
        // The form converter writes the parameter map as the request body, and the Jackson
        // converter turns the JSON reply into a Message.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + "/messages.json", request, Message.class);
    }

}
