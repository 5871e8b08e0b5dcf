/*
 * Bean binding one related product entry from JSON: its id and an image value, both strings.
 * Unknown JSON properties are skipped, so extra fields in the response do not break the bind.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedProduct {
    String related_product_id;
    String related_product_image;

    public String getRelated_product_image() {
        return related_product_image;
    }

    public void setRelated_product_image(String related_product_image) {
        this.related_product_image = related_product_image;
    }

    public String getRelated_product_id() {
        return related_product_id;
    }

    public void setRelated_product_id(String related_product_id) {
        this.related_product_id = related_product_id;
    }
}
