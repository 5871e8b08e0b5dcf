/*
 * Exercises the cart through the UI and the stub server. It covers adding from feed cards, the
 * badge on the cart action, changing a quantity and removing a line in the cart menu, the badge's
 * cap, and a refused checkout. The badge is read by finding which of its digit views is visible,
 * and server state is checked with direct calls. A raise made while the network is down must be
 * undone, so that the next request carries the server's count.
 */
package bz.goom.peach.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.OrderProductList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Add to cart from a card, and the cart menu. */
public class CartTest extends AppTestCase {

    /**
     * The cart action's custom view, which holds the badge's digit views.
     */
    private View badge() {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart).getActionView();
    }

    /** The text of the one badge that shows. */
    private String badgeText() {
        // Views are checked in this order and the first visible one wins; null means none of them
        // is visible.
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.number};
        for (int id : ids) {
            View v = badge().findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void addingFromACardAddsALineOrRaisesItsCount() throws Exception {
        signUp(true);
        Screens.forgetFeed();
        launch();
        final ListView feed = (ListView) find(R.id.list);
        // Both conditions must hold at once: at least two cards to tap, and a badge showing zero,
        // so the cart has loaded.
        waitFor("feed and empty cart", () -> Screens.count(feed) >= 2 && "0".equals(badgeText()));

        click(Screens.card(feed, 1).findViewById(R.id.cart));
        waitFor("one in the cart", () -> "1".equals(badgeText()));
        click(Screens.card(feed, 1).findViewById(R.id.cart));
        waitFor("two in the cart", () -> "2".equals(badgeText()));
        // Two presses on the same card raise one entry to two instead of adding a second line.
        assertEquals(2, CartManager.getInstance().getCart("1").getCount());

        // A raise that fails is taken back, so the next one sends the count the server has + 1.
        networkDown();
        // The count rises to 3 at once, before any answer. It falls back to 2 when the request
        // fails, and a network-error toast shows.
        click(Screens.card(feed, 1).findViewById(R.id.cart));
        assertEquals(3, CartManager.getInstance().getCart("1").getCount());
        waitFor("the failed raise taken back", () -> CartManager.getInstance().getCart("1").getCount() == 2);
        assertEquals(string(R.string.network_error), latestToast());
        networkBack();
        click(Screens.card(feed, 2).findViewById(R.id.cart));
        waitFor("three in the cart", () -> "3".equals(badgeText()));
        // A different card adds its own entry at one, so the badge shows three units in all.
        assertEquals(1, CartManager.getInstance().getCart("2").getCount());
        click(Screens.card(feed, 1).findViewById(R.id.cart));
        waitFor("four in the cart", () -> "4".equals(badgeText()));
        // The server holds 3 for the first entry. That is 2 plus this press, not 3 plus it, which
        // shows the failed raise was undone.
        assertTrue(serverCall("GET", "/cart.json", null).contains("\"count\":3"));
    }

    /**
     * Launches, opens the cart by its badge, and returns the list inside the secondary menu's
     * fragment.
     */
    private ListView openCart() throws Exception {
        launch();
        click(badge());
        assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.menu_frame_two).getView().findViewById(R.id.list);
    }

    @Test
    public void cartLinesChangeQuantityAndGoAway() throws Exception {
        signUp(true);
        // Two products go into the cart on the server before launch, so the cart loads them.
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=4");
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=6");
        final ListView list = openCart();
        final View cart = activity.getFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
        waitFor("two lines", () -> Screens.count(list) == 2);
        final ListAdapter lines = list.getAdapter();
        View first = lines.getView(0, null, list);
        assertEquals("Silk Scarf", text(first, R.id.item_title));
        assertEquals("¥89.00", text(first, R.id.price));
        assertEquals("1", text(first, R.id.count));
        // Shipping and total are found through the list's views. The total of 168 is 89 for the
        // scarf, plus 10 shipping, plus 69 for the other line.
        assertEquals("¥10.00", text(list, R.id.shipping));
        assertEquals("¥168.00", text(list, R.id.total));

        click(first.findViewById(R.id.quantity));
        AlertDialog quantities = ShadowAlertDialog.getLatestAlertDialog();
        // The tenth choice in the quantity dialog. The total then becomes 10 × 89 + 69 + 10 = 969,
        // and the badge shows 10 + 1 = 11 units.
        shadowOf(quantities).clickOnItem(9);
        waitFor("ten scarves", () -> text(list, R.id.total).equals("¥969.00"));
        waitFor("badge over five", () -> "11".equals(badgeText()));
        // Above five units the extra marker view shows.
        assertEquals(View.VISIBLE, badge().findViewById(R.id.many).getVisibility());

        click(lines.getView(1, null, list).findViewById(R.id.remove));
        waitFor("one line left", () -> Screens.count(list) == 1);
        assertEquals("Silk Scarf", text(lines.getView(0, null, list), R.id.item_title));
        // Removing a line leaves the cart menu shown.
        assertTrue(cart.isShown());
    }

    @Test
    public void theBadgeCountsUnitsUpToNinetyNine() throws Exception {
        // Signed out, so that no cart from the server takes the place of these lines.
        launch();
        OrderProductList lines = new OrderProductList();
        // The two lines hold 150 units in all, and the badge shows 99. Then 4 + 1 = 5 shows as
        // itself, with no over-five marker.
        for (int count : new int[] {100, 50}) {
            OrderProduct line = new OrderProduct();
            line.setId("line" + count);
            line.setCount(count);
            lines.add(line);
        }
        CartManager.getInstance().updateCartCount(lines, false);
        assertEquals("99", badgeText());
        lines.get(0).setCount(4);
        lines.get(1).setCount(1);
        CartManager.getInstance().updateCartCount(lines, false);
        assertEquals("5", badgeText());
        assertEquals(View.GONE, badge().findViewById(R.id.many).getVisibility());
    }

    @Test
    public void checkoutOfAnEmptyCartIsRefused() throws Exception {
        signUp(true);
        openCart();
        // Lets the empty cart load before checkout is pressed.
        AppHost.idle();
        click(activity.getFragmentManager().findFragmentById(R.id.menu_frame_two).getView().findViewById(R.id.checkout));
        assertEquals(string(R.string.put_some_item), latestToast());
    }
}
