/*
 * Carries the title, description and two image urls of an event, filled by Jackson through setters
 * whose names match the snake_case JSON keys.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A pushed event: its text and the two pictures of its notice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
    String title;
    String description;
    String image;
    /**
     * A url separate from image. Either one stays null when its key is missing, so a caller
     * showing one must check it.
     */
    String image_big;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_big() {
        return image_big;
    }

    public void setImage_big(String image_big) {
        this.image_big = image_big;
    }
}
