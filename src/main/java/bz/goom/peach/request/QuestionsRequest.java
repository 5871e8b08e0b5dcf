/*
 * Fetches the question list from "/questions.json" with a token-authenticated GET. The
 * Authorization header is built from the token in Preference, and a new RestTemplate with a
 * Jackson converter parses the reply into a QuestionList. The steps match OrderRequest except for
 * the path and the result type.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.QuestionList;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class QuestionsRequest extends SpringAndroidSpiceRequest<QuestionList> {

    public QuestionsRequest() {
        super(QuestionList.class);
    }

    @Override
    public QuestionList loadDataFromNetwork() throws Exception {
        String url = Constants.getBaseUrl() + "/questions.json";

        HttpHeaders requestHeaders = new HttpHeaders();
        // The header value is "Token token=" plus the stored token; with token "abc" it is "Token
        // token=abc".
        HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Token token=" + Preference.getInstance().getToken();
            }
        };
        requestHeaders.setAuthorization(authHeader);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // A new template is built for each call, so the added converter belongs to this call only.
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        ResponseEntity<QuestionList> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, QuestionList.class);
        return responseEntity.getBody();
    }

}
