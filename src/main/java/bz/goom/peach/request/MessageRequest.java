/*
 * Fetches a MessageList from "/messages" with a token-authenticated GET. When Preference holds no
 * token it returns null without any network call. Otherwise it sends the header through a new
 * RestTemplate with a Jackson converter and returns the parsed body.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.MessageList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MessageRequest extends SpringAndroidSpiceRequest<MessageList> {

    public MessageRequest() {
        super(MessageList.class);
    }

    @Override
    public MessageList loadDataFromNetwork() throws Exception {
        String url = Constants.getBaseUrl() + "/messages";
        // A null token makes the method return null and send no request, so callers must handle a
        // null result as well as a list.
        if (Preference.getInstance().getToken() == null) {
            return null;
        } else {
            HttpHeaders requestHeaders = new HttpHeaders();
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
            // exchange takes the entity that holds the header, and getBody is the parsed
            // MessageList.
            ResponseEntity<MessageList> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, MessageList.class);
            return responseEntity.getBody();
        }
    }

}
