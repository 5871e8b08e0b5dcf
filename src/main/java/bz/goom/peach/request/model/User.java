/*
 * Binds a user with profile fields, credentials, follow counts and the nested lists of loved
 * products, orders, follow relations and shipping addresses. Jackson fills it through setters
 * named after the snake_case keys. Every field also has a getter, so Jackson can write the same
 * object back out as JSON.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user. followed_users are the users this one follows; following_users are this user's followers.
 * errors carries a refused sign-up's reasons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    String id;
    String name;
    String email;
    String phone;
    String image;
    /**
     * Filled from the sign-in reply. The requests in this package build their Authorization header
     * from the copy kept in Preference, not from this field.
     */
    String token;
    /**
     * Typed as a single String, so a reply giving errors as an array or object would fail to bind
     * rather than be skipped.
     */
    String errors;
    /**
     * password and password_confirmation are plain fields like the rest, and stay null in any
     * reply that omits them.
     */
    String password;
    String password_confirmation;
    /**
     * Primitive counts that default to 0 when missing. They are stored apart from followed_users
     * and following_users, so they need not equal those lists' sizes.
     */
    int following;
    int followers;
    ProductList products;
    OrderList orders;
    UserList followed_users;
    UserList following_users;
    UserChinaAddressList user_china_addresses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword_confirmation() {
        return password_confirmation;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public ProductList getProducts() {
        return products;
    }

    public void setProducts(ProductList products) {
        this.products = products;
    }

    public OrderList getOrders() {
        return orders;
    }

    public void setOrders(OrderList orders) {
        this.orders = orders;
    }

    public UserList getFollowed_users() {
        return followed_users;
    }

    public void setFollowed_users(UserList followed_users) {
        this.followed_users = followed_users;
    }

    public UserList getFollowing_users() {
        return following_users;
    }

    public void setFollowing_users(UserList following_users) {
        this.following_users = following_users;
    }

    public UserChinaAddressList getUser_china_addresses() {
        return user_china_addresses;
    }

    public void setUser_china_addresses(UserChinaAddressList user_china_addresses) {
        this.user_china_addresses = user_china_addresses;
    }
}
