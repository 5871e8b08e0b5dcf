/*
 * Keeps the process-wide product list for the feed, with paged loading and change listeners.
 * setSpiceManager must be called before performFirstProductRequest or loadMore, because the
 * manager field starts null. The first request resets paging and loads page 1; loadMore asks for
 * the next page unless one is in flight or the end was reached. Page 1 answers replace the list,
 * later pages are merged in, and each non-empty answer calls every listener with the whole list.
 */
package bz.goom.peach.item;

import bz.goom.peach.request.ProductsRequest;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class ProductManager {

    private static ProductManager instance = new ProductManager();
    private ProductList products = new ProductList();
    private ArrayList<ProductsChangeListener> mListeners = new ArrayList<ProductsChangeListener>();

    /**
     * mPage is the last page asked for; mProcessingPage is the page in flight, or -1 when idle;
     * mEndOfPage is the page that came back empty, or -1.
     */
    private int mPage = 1;
    private int mProcessingPage = -1;
    private int mEndOfPage = -1;

    private SpiceManager spiceManager;

    public static ProductManager getInstance() {
        return instance;
    }

    public void setProducts(ProductList products) {
        this.products = products;
    }

    /**
     * Replaces the first entry with the same id; when none matches the list is left unchanged.
     */
    public void setProduct(Product product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId().equals(product.getId())) {
                products.set(i, product);
                break;
            }
        }
    }

    public ProductList getProducts() {
        return products;
    }

    /**
     * Changes the list passed in. Example: a list of A and B with incoming B' and C replaces B
     * with B', removes B' from the incoming list and appends C, giving A, B', C. The break after
     * the removal keeps j from skipping an entry.
     */
    private void addProducts(ProductList listProducts) {
        // Replace already known products in place, then append the remaining new ones
        for (int i = 0; i < products.size(); i++) {
            for (int j = 0; j < listProducts.size(); j++) {

                if (products.get(i).getId().equals(listProducts.get(j).getId())) {
                    products.set(i, listProducts.get(j));
                    listProducts.remove(j);
                    break;
                }
            }
        }

        products.addAll(listProducts);
    }

    public void addProductsChangeListener(ProductsChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeProductsChangeListener(ProductsChangeListener listener) {
        mListeners.remove(listener);
    }

    public void notifyProductsChange() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onProductsChange(products);
        }
    }

    /**
     * Linear scan by id; returns null when no product matches.
     */
    public Product getProduct(String id) {
        Product product = null;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId().equals(id)) {
                product = products.get(i);
                break;
            }
        }

        return product;
    }

    public void performFirstProductRequest() {

        // Paging starts over, including clearing the end mark, so loadMore works again after a
        // full reload.
        mProcessingPage = mPage = 1;
        mEndOfPage = -1;

        ProductsRequest request = new ProductsRequest(mPage);
        // A cached first page, if any, is delivered first; then the network request runs. Both
        // are page 1, so both results replace the whole list.
        spiceManager.getFromCache(ProductList.class, request.createCacheKey(),
                DurationInMillis.ALWAYS_RETURNED, new ProductsRequestListener(mPage));
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new ProductsRequestListener(mPage));
    }

    public void loadMore() {
        // Example: with page 2 in flight, or after page 5 came back empty, this returns at once
        // until the in-flight answer arrives or performFirstProductRequest resets the state.
        if (mProcessingPage != -1 || mEndOfPage != -1) return;
        // The page number is raised before the request; onRequestFailure lowers it again.
        mProcessingPage = ++mPage;
        ProductsRequest request = new ProductsRequest(mPage);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new ProductsRequestListener(mPage));
    }

    private class ProductsRequestListener implements com.octo.android.robospice.request.listener.RequestListener<ProductList> {
        /** The page this answer is for, whatever page is in flight when it comes. */
        private final int mRequestPage;

        ProductsRequestListener(int page) {
            mRequestPage = page;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure of the page in flight resets to idle and undoes ++mPage, so the next
            // loadMore asks for that page again.
            if (mProcessingPage == mRequestPage) {
                mPage = mRequestPage - 1;
                mProcessingPage = -1;
            }
        }

        @Override
        public void onRequestSuccess(ProductList listProducts) {

            // A null answer changes nothing, not even the in-flight page.
            if (listProducts == null) return;

            // Example: page 4 coming back empty sets mEndOfPage to 4, and loadMore then stops.
            if (listProducts.size() > 0) {
                if (mRequestPage == 1) {
                    setProducts(listProducts);
                } else {
                    addProducts(listProducts);
                }

                getInstance().notifyProductsChange();
            } else {
                mEndOfPage = mRequestPage;
            }
            // Only the answer for the page in flight marks the manager idle. The cache and network
            // answers for page 1 both carry page 1, so whichever arrives first clears it.
            if (mProcessingPage == mRequestPage) {
                mProcessingPage = -1;
            }
        }
    }

    public void setSpiceManager(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }
}
