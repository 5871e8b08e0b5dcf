/*
 * Opens products by id by sending the running activity a new intent that carries product_id, then
 * checks the card and detail sections against the stub server's data. open waits for the home feed
 * first, so ProductManager may already hold a cached copy of the product. It then waits until the
 * title is non-empty and, when a cached copy existed, until ProductManager holds a different
 * object, which shows that the server's copy has replaced it.
 */
package bz.goom.peach.item;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import bz.goom.peach.R;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.request.model.Product;

import org.junit.Test;

/** A product opened by id, with its details. */
public class ProductScreenTest extends AppTestCase {

    private ProductFragment open(final String productId) throws Exception {
        launch();
        waitFor("home feed", () -> !ProductManager.getInstance().getProducts().isEmpty());
        // cached is null when the feed did not include this product; then only a non-empty title
        // is awaited.
        final Product cached = ProductManager.getInstance().getProduct(productId);
        // newIntent hands the intent to the activity already running instead of starting another
        // one.
        controller.newIntent(new Intent().putExtra("product_id", productId));
        ProductFragment screen = waitForScreen(ProductFragment.class);
        // A cached copy shows at once; the server's copy then takes its place.
        waitFor("product from the server", () -> text(find(R.id.item), R.id.title).length() > 0
                && (cached == null || ProductManager.getInstance().getProduct(productId) != cached));
        return screen;
    }

    @Test
    public void productOpenedByIdShowsItsCard() throws Exception {
        open("4");
        assertEquals("Silk Scarf", text(find(R.id.item), R.id.title));
        assertEquals("¥89.00", text(find(R.id.item), R.id.price));
        assertEquals(View.VISIBLE, find(R.id.profile1).getVisibility());
        assertEquals(View.GONE, find(R.id.profile2).getVisibility());
    }

    @Test
    public void detailsShowTwoReviewsUntilMoreAndRelatedProducts() throws Exception {
        open("1");
        View detail = find(R.id.item_detail);
        assertEquals("A light shirt of washed linen.", text(detail, R.id.description));
        assertEquals("100% linen. Machine wash cold.", text(detail, R.id.additional_info));
        LinearLayout images = (LinearLayout) detail.findViewById(R.id.detail_images);
        // Two detail images go into the container and the single detail_image view stays hidden.
        assertEquals(2, images.getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_image).getVisibility());

        assertEquals("3", text(detail, R.id.review_count));
        LinearLayout reviews = (LinearLayout) detail.findViewById(R.id.review_container);
        // Two of the three reviews are shown at first. The first tap on more shows all three and
        // the second tap hides the extra one again.
        assertEquals(2, reviews.getChildCount());
        click(detail.findViewById(R.id.more));
        assertEquals(3, reviews.getChildCount());
        click(detail.findViewById(R.id.more));
        assertEquals(2, reviews.getChildCount());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.related3).getVisibility());
        // The related product is opened through a started intent, so it has to be delivered before
        // the title can change to the related product's.
        click(detail.findViewById(R.id.related2));
        deliverStartedIntent();
        waitFor("related product", () -> text(find(R.id.item), R.id.title).equals("Canvas Sneakers"));
    }

    @Test
    public void productWithoutExtrasHidesThem() throws Exception {
        // Product 3 on the stub server has no additional info, no related products and no reviews,
        // so those sections are hidden and the count reads "0".
        open("3");
        View detail = find(R.id.item_detail);
        assertEquals(View.GONE, detail.findViewById(R.id.additional_info_label).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.related_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.more).getVisibility());
        assertEquals("0", text(detail, R.id.review_count));
    }
}
