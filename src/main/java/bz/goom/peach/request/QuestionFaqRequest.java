/*
 * Loads the FAQ from "/questions/faq" with a GET that sends no Authorization header, through the
 * spice-supplied RestTemplate, and returns it as a Faq.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.Faq;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class QuestionFaqRequest extends SpringAndroidSpiceRequest<Faq> {

    public QuestionFaqRequest() {
        super(Faq.class);
    }

    @Override
    public Faq loadDataFromNetwork() throws Exception {
        String url = Constants.getBaseUrl() + "/questions/faq";
        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.getForObject(url, Faq.class);
    }

    /**
     * The key is constant because the request has no parameters, so every instance shares it.
     */
    public String createCacheKey() {
        return "/questions/faq";
    }

}
