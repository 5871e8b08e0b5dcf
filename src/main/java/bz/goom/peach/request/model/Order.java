/*
 * Binds one order as the server returns it: buyer name, phone and address, display-ready cost
 * strings, creation time, status and the ordered lines. Jackson fills it through the snake_case
 * setters and skips unknown keys, and nothing here computes or checks the values.
 */
package bz.goom.peach.request.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An order with its lines; costs are display strings. status_cd 3 means being prepared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    String id;
    String name;
    String phone;
    String address;
    /**
     * Costs arrive already formatted as text, so nothing here adds them up, and total_cost_string
     * is not derived from the lines or the shipping cost.
     */
    String shipping_cost_string;
    String total_cost_string;
    /**
     * Parsed by Jackson's default date handling from the created_at key.
     */
    Date created_at;
    OrderProductList order_products;
    /**
     * A primitive, so a reply without this key leaves it at 0 rather than null.
     */
    int status_cd;
    /**
     * The human-readable status to display, kept apart from the numeric code.
     */
    String status_string;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShipping_cost_string() {
        return shipping_cost_string;
    }

    public void setShipping_cost_string(String shipping_cost_string) {
        this.shipping_cost_string = shipping_cost_string;
    }

    public String getTotal_cost_string() {
        return total_cost_string;
    }

    public void setTotal_cost_string(String total_cost_string) {
        this.total_cost_string = total_cost_string;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public OrderProductList getOrder_products() {
        return order_products;
    }

    public void setOrder_products(OrderProductList order_products) {
        this.order_products = order_products;
    }

    public int getStatus_cd() {
        return status_cd;
    }

    public void setStatus_cd(int status_cd) {
        this.status_cd = status_cd;
    }

    public String getStatus_string() {
        return status_string;
    }

    public void setStatus_string(String status_string) {
        this.status_string = status_string;
    }
}
