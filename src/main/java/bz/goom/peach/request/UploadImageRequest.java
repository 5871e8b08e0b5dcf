/*
 * Uploads a local file and returns the Image record the server replies with. The file at the given
 * path is wrapped as a FileSystemResource and placed in a multipart form under "upload[datafile]".
 * The form is posted to "/images", and the Jackson converter parses the JSON reply.
 */
package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.Image;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadImageRequest extends SpringAndroidSpiceRequest<Image> {

    private final String path;
    /**
     * This map is rebuilt on every loadDataFromNetwork call, so it holds only the latest form, and
     * it is null until the request has run.
     */
    private MultiValueMap<String, Object> formData;

    public UploadImageRequest(String path) {
        super(Image.class);
        this.path = path;
    }

    @Override
    public Image loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        // FileSystemResource only wraps the path; the file contents are read when the form
        // converter writes the body, so a missing file fails at that point.
        Resource logo = new FileSystemResource(path);
        formData = new LinkedMultiValueMap<String, Object>();
        formData.add("upload[datafile]", logo);

        HttpEntity<MultiValueMap<String, Object>> requestEntity =
                new HttpEntity<MultiValueMap<String, Object>>(formData, requestHeaders);
        RestTemplate restTemplate = getRestTemplate();
        // The form converter writes the map as multipart parts, including the file part, and the
        // Jackson converter reads the reply into an Image.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return restTemplate.postForObject(Constants.getBaseUrl() + "/images", requestEntity, Image.class);
    }

}
