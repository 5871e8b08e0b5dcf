/*
 * Binds one cart or order line: product id, picture, title, preformatted line total and count.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A line of a cart or order. Two lines with one id are the same line, whatever their counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderProduct {
    String id;
    String product_id;
    String image;
    String title;
    String price_total_string;
    /**
     * Defaults to 0 when the key is missing, and takes no part in equality.
     */
    int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice_total_string() {
        return price_total_string;
    }

    public void setPrice_total_string(String price_total_string) {
        this.price_total_string = price_total_string;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Compares ids only, through instanceof. A line with id "12" and count 1 therefore equals one
     * with id "12" and count 3, and two lines without ids are equal. This lets list lookups such
     * as indexOf find a line after its count changes.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderProduct)) {
            return false;
        }
        String otherId = ((OrderProduct) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
