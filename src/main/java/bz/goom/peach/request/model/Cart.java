/*
 * Bean that Jackson binds from a cart JSON object: three costs carried as strings, the ordered
 * products and an id. Property names come from the underscore getter and setter names, so
 * "items_cost_string" maps to getItems_cost_string. Unknown JSON properties are skipped instead of
 * failing the bind.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart {
    String items_cost_string;
    String shipping_cost_string;
    String total_cost_string;
    /**
     * A JSON array here binds into the typed OrderProductList.
     */
    OrderProductList order_products;
    String id;

    public String getItems_cost_string() {
        return items_cost_string;
    }

    public void setItems_cost_string(String items_cost_string) {
        this.items_cost_string = items_cost_string;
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

    public OrderProductList getOrder_products() {
        return order_products;
    }

    public void setOrder_products(OrderProductList order_products) {
        this.order_products = order_products;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
