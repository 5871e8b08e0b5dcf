/*
 * Binds a product with its price text, pictures, likers, reviews and related products. Jackson
 * fills each field from the matching snake_case key and skips keys it does not know, and any key
 * the reply lacks leaves its field null.
 */
package bz.goom.peach.request.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A product of the feed, with its likers, reviews and related products.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {
    String id;
    String title;
    /**
     * A display string already formatted by the server; nothing here parses it as a number.
     */
    String price_amount_string;
    String image;
    /**
     * The likers as a UserList, named users after the JSON key.
     */
    UserList users;
    CommentList comments;
    String description;
    String additional_information;
    /**
     * Two picture sources: detail_image holds one url and detail_images holds a list that Jackson
     * builds from a JSON array. Either may be present without the other.
     */
    String detail_image;
    ArrayList<String> detail_images;
    /**
     * Left null when the reply omits the key, like the other nested lists, so callers must check
     * it before iterating.
     */
    RelatedProductList related_products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice_amount_string() {
        return price_amount_string;
    }

    public void setPrice_amount_string(String price_amount_string) {
        this.price_amount_string = price_amount_string;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public UserList getUsers() {
        return users;
    }

    public void setUsers(UserList users) {
        this.users = users;
    }

    public CommentList getComments() {
        return comments;
    }

    public void setComments(CommentList comments) {
        this.comments = comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdditional_information() {
        return additional_information;
    }

    public void setAdditional_information(String additional_information) {
        this.additional_information = additional_information;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public void setDetail_image(String detail_image) {
        this.detail_image = detail_image;
    }

    public ArrayList<String> getDetail_images() {
        return detail_images;
    }

    public void setDetail_images(ArrayList<String> detail_images) {
        this.detail_images = detail_images;
    }

    public RelatedProductList getRelated_products() {
        return related_products;
    }

    public void setRelated_products(RelatedProductList related_products) {
        this.related_products = related_products;
    }
}
