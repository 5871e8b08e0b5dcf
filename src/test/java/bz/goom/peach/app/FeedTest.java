package bz.goom.peach.app;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;

/** Job 2: the home feed, its pages and the expanding card. */
public class FeedTest extends AppTestCase {

    @Test
    public void showsPagesUntilAnEmptyOneAndExpandsACard() throws Exception {
        Screens.forgetFeed();
        launch();
        waitFor("first page", () -> Screens.count((ListView) find(R.id.list)) == 5);

        // A return home from a product screen keeps the pages loaded so far.
        controller.newIntent(new Intent().putExtra("product_id", "3"));
        waitForScreen(ProductFragment.class);
        activity.onBackPressed();
        waitForScreen(ContentFragment.class);
        AppHost.idleFor(1000);
        final ListView feed = (ListView) find(R.id.list);
        assertEquals(5, Screens.count(feed));

        ItemLayout card = Screens.card(feed, 1);
        assertEquals("Linen Shirt", text(card, R.id.title));
        assertEquals("¥129.00", text(card, R.id.price));
        assertEquals(View.VISIBLE, card.findViewById(R.id.profile3).getVisibility());

        Screens.row(feed, Screens.count(feed));
        waitFor("second page", () -> Screens.count(feed) == 10);
        Screens.row(feed, Screens.count(feed));
        waitFor("third page", () -> Screens.count(feed) == 12);
        Screens.row(feed, Screens.count(feed));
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
        activity.onBackPressed();
        waitFor("collapsed by Back", () -> selection.getVisibility() == View.GONE);
        assertTrue(current() instanceof ContentFragment);
    }
}
