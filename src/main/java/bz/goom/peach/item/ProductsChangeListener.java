/*
 * Called by ProductManager with the whole list after the list changes.
 */
package bz.goom.peach.item;

import bz.goom.peach.request.model.ProductList;

public interface ProductsChangeListener {

    void onProductsChange(ProductList products);
}
