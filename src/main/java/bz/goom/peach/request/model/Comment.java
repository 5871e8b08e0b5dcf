/*
 * Holds one review's text and the commenter's picture url, bound by Jackson from JSON keys of the
 * same names; keys it has no field for are skipped.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A review of a product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    String body;
    String commenter_image;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommenter_image() {
        return commenter_image;
    }

    public void setCommenter_image(String commenter_image) {
        this.commenter_image = commenter_image;
    }
}
