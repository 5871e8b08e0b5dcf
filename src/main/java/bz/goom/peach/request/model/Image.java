package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An uploaded picture, known by its url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
    /**
     * Only url is read, and every other key in the reply is dropped.
     */
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
