/*
 * Checks the order in which Back unwinds the app: search first, then the sliding menu, then an
 * expanded card, then the product screen, then the activity itself. It also checks that a screen
 * opened from a product shows its own title and an Up arrow that returns to the product. Finally
 * it checks that the cart action opens and closes the secondary menu. Screens are reached by menu
 * items, intents and clicks, and changes that come later are awaited with waitFor.
 */
package bz.goom.peach.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.item.ProductFragment;
import bz.goom.peach.item.WriteReviewFragment;
import bz.goom.peach.search.SearchManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Back, up and the menu and cart items. */
public class NavigationTest extends AppTestCase {

    @Test
    public void backClosesSearchThenMenuThenTheCardThenTheScreenThenLeaves() throws Exception {
        signUp(true);
        launch();
        final ListView feed = (ListView) find(R.id.list);
        // More than one row is needed, because a row is tapped later.
        waitFor("feed", () -> Screens.count(feed) > 1);

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
        assertTrue(SearchManager.getInstance().isShowing());
        // Each Back undoes only the topmost thing: here search closes and the screen stays.
        activity.onBackPressed();
        assertFalse(SearchManager.getInstance().isShowing());
        // Selecting the home item is what a tap on the app icon sends; it opens the primary menu.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onBackPressed();
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        Screens.tapRow(feed, 1);
        final View selection = find(R.id.selection);
        waitFor("expanded", () -> selection.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        waitFor("collapsed", () -> selection.getVisibility() == View.GONE);

        controller.newIntent(new Intent().putExtra("product_id", "2"));
        waitForScreen(ProductFragment.class);
        activity.onBackPressed();
        waitForScreen(ContentFragment.class);
        // Back from the product screen returns to the feed without finishing; only the next Back
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upScreensShowTheirTitleAndGoBackByTheArrow() throws Exception {
        launch();
        controller.newIntent(new Intent().putExtra("product_id", "2"));
        waitForScreen(ProductFragment.class);
        // As the loading dialog does for a user, the test waits for the product before its button.
        waitFor("the product", () -> text(find(R.id.item), R.id.title).length() > 0);
        click(find(R.id.write));
        waitForScreen(WriteReviewFragment.class);
        ActionBar bar = activity.getActionBar();
        assertEquals(string(R.string.reviews_title), bar.getTitle().toString());
        // The Up flag is read by masking the bar's display options.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForScreen(ProductFragment.class);
        // Up returns to the product screen, whose title is the app name again and whose Up flag is
        // cleared.
        assertEquals(string(R.string.left_and_right), bar.getTitle().toString());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void theCartItemOpensAndClosesTheCartMenu() throws Exception {
        signUp(true);
        launch();
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart));
        assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
        // A second press of the cart item must leave isMenuShowing false.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart));
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
