/*
 * Drives the home feed against the stub server. A stale cached first page is replaced by the
 * server's page, and pages of five load as the last row is reached. A page that fails is asked for
 * again, and loading stops at an empty page. A tapped card expands, then collapses by its image or
 * by Back. Each step waits on the main looper through waitFor instead of sleeping for a fixed
 * time.
 */
package bz.goom.peach.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.item.ItemLayout;
import bz.goom.peach.item.ProductFragment;
import bz.goom.peach.item.ProductManager;
import bz.goom.peach.request.ProductsRequest;
import bz.goom.peach.request.model.ProductList;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home feed, its pages and the expanding card. */
public class FeedTest extends AppTestCase {

    @Test
    public void showsPagesUntilAnEmptyOneAndExpandsACard() throws Exception {
        // A first page cached by an earlier run, whose last product has since left the feed.
        AppHost.startServer();
        // Page one as the server gives it, read back into the request's model so that it can be
        // cached.
        ProductList cached = new ObjectMapper().readValue(serverCall("GET", "/welcome/index.json?page=1", null), ProductList.class);
        // Product id 99 exists only in this cached copy, so finding it later would mean the cached
        // page was shown or merged.
        cached.get(4).setId("99");
        // Stored under the cache key that the first-page request uses, so launch finds this stale
        // copy.
        new JacksonSpringAndroidSpiceService().createCacheManager(RuntimeEnvironment.getApplication())
                .saveDataToCacheAndReturnData(cached, new ProductsRequest(1).createCacheKey());
        Screens.forgetFeed();
        launch();
        waitFor("first page from the server", () -> ProductManager.getInstance().getProduct("5") != null);
        assertEquals(5, Screens.count((ListView) find(R.id.list)));
        // Product 99 is gone, so the server's page took the place of the cached one.
        assertNull(ProductManager.getInstance().getProduct("99"));

        // A return home from a product screen keeps the pages loaded so far.
        controller.newIntent(new Intent().putExtra("product_id", "3"));
        waitForScreen(ProductFragment.class);
        activity.onBackPressed();
        waitForScreen(ContentFragment.class);
        // About a second of real time on the main looper, so that any page asked for on return has
        // arrived before the rows are counted.
        AppHost.idleFor(1000);
        final ListView feed = (ListView) find(R.id.list);
        assertEquals(5, Screens.count(feed));

        ItemLayout card = Screens.card(feed, 1);
        assertEquals("Linen Shirt", text(card, R.id.title));
        assertEquals("¥129.00", text(card, R.id.price));
        assertEquals(View.VISIBLE, card.findViewById(R.id.profile3).getVisibility());

        // A page that fails to load is asked for again.
        networkDown();
        // Asking for the last row is what leads to the next page being asked for, as the waits
        // below show.
        Screens.row(feed, Screens.count(feed));
        waitFor("the second page failing", () -> AppHost.hasFailed(ProductsRequest.class));
        networkBack();
        // The last row is asked for again on each poll, so the page keeps being asked for until
        // the second page brings the count from 5 to 10.
        waitFor("second page", () -> Screens.row(feed, Screens.count(feed)) != null && Screens.count(feed) == 10);
        Screens.row(feed, Screens.count(feed));
        // The third page holds two products, so 10 becomes 12.
        waitFor("third page", () -> Screens.count(feed) == 12);
        Screens.row(feed, Screens.count(feed));
        // Twenty idles give the looper 400 ms for a fourth page to arrive. The count stays at 12,
        // because the empty page ends the loading.
        for (int i = 0; i < 20; i++) {
            AppHost.idle();
        }
        assertEquals(12, ProductManager.getInstance().getProducts().size());

        Screens.tapRow(feed, 2);
        final View selection = find(R.id.selection);
        waitFor("expanded card", () -> selection.getVisibility() == View.VISIBLE);
        assertEquals("Denim Jacket", text(selection, R.id.title));
        assertEquals("A classic jacket of heavy denim.", text(selection, R.id.description));

        click(selection.findViewById(R.id.product_image));
        waitFor("collapsed by the image", () -> selection.getVisibility() == View.GONE);

        Screens.tapRow(feed, 2);
        waitFor("expanded again", () -> selection.getVisibility() == View.VISIBLE);
        // Back first collapses the card, and the screen stays the feed.
        activity.onBackPressed();
        waitFor("collapsed by Back", () -> selection.getVisibility() == View.GONE);
        assertTrue(current() instanceof ContentFragment);
    }
}
