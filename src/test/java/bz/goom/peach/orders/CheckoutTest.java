/*
 * Runs checkout from the cart through payment to the paid order, against the stub server.
 * PostingWebView is installed as the WebView shadow so that a posted payment page can be read
 * back. openCart signs up and puts product 1 twice and product 7 once into the server cart before
 * launch, then opens the cart. openCheckout adds the checkout tap and waits for the new order's
 * number. The tests cover the shipping form's checks, card and Alipay payment, the paid order's
 * list entry and detail, leaving the app while the order loads, and an order that fails to load.
 */
package bz.goom.peach.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.PostingWebView;
import bz.goom.peach.host.Screens;
import bz.goom.peach.item.ProductFragment;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.request.ShippingInfoUpdateRequest;
import bz.goom.peach.request.model.User;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/** Checkout, payment and the paid order's detail. */
@Config(shadows = PostingWebView.class)
public class CheckoutTest extends AppTestCase {

    /**
     * Set by openCart on every path, and read later for the user's id and token.
     */
    private User me;

    private View openCart() throws Exception {
        me = signUp(true);
        // Two posts of product 1 and one of product 7 are expected to make two cart lines, with
        // product 1 at quantity two. The order list later shows "Linen Shirt (2)".
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=1");
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=1");
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=7");
        launch();
        // The cart is opened through the action view of the cart item in the options menu, and its
        // fragment sits in menu_frame_two.
        click(shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart).getActionView());
        final View cart = activity.getFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
        waitFor("two cart lines", () -> Screens.count((ListView) cart.findViewById(R.id.list)) == 2);
        return cart;
    }

    private OrderFragment openCheckout() throws Exception {
        click(openCart().findViewById(R.id.checkout));
        OrderFragment checkout = waitForScreen(OrderFragment.class);
        // find and text both use R.id.number. findViewById returns the view itself when its own id
        // matches, so this reads the number view, and the order number is expected to be "2".
        waitFor("the new order", () -> text(find(R.id.number), R.id.number).equals("2"));
        return checkout;
    }

    /** Picks the named entry of the picker that the view opens. */
    private void pick(int pickerId, String name) {
        // Opens the picker by tapping the view, then searches the latest AlertDialog's list for an
        // entry equal to name and taps that index. The entries are compared with equals, so they
        // are expected to be the names themselves. If no entry matches, the test fails.
        click(find(pickerId));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = dialog.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (name.equals(entries.getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /**
     * Taps order and requires the latest toast to be exactly the given hint string, which proves
     * checkout stopped at that field.
     */
    private void placeOrderExpecting(int hint) {
        click(find(R.id.order));
        assertEquals(string(hint), latestToast());
    }

    private void setText(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    @Test
    public void eachMissingFieldStopsCheckoutUntilTheShippingIsSent() throws Exception {
        openCheckout();
        assertEquals("¥10.00", text(find(R.id.order_container).getRootView(), R.id.shipping));
        assertEquals("¥297.00", text(find(R.id.order_container).getRootView(), R.id.total));
        // Each poll opens the provinces picker, counts its entries and dismisses it again, and the
        // condition holds once three regions have loaded from the server.
        waitFor("regions", () -> {
            click(find(R.id.provinces));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean loaded = dialog.getListView().getAdapter().getCount() == 3;
            dialog.dismiss();
            return loaded;
        });

        // The missing fields are tried in the form's order, and each one has to be filled before
        // the next hint appears.
        placeOrderExpecting(R.string.please_enter_name);
        setText(R.id.name, "Alice Wang");
        placeOrderExpecting(R.string.please_select_province);
        // Opening the cities picker before a province is chosen gives the same province hint.
        click(find(R.id.cities));
        assertEquals(string(R.string.please_select_province), latestToast());
        // The city 重庆市 stands in the province 重庆市, and 宁波市 has a 江北区 too.
        pick(R.id.provinces, "重庆市");
        placeOrderExpecting(R.string.please_select_city);
        pick(R.id.cities, "重庆市");
        // The postal code is filled in from the choice made: 500100 after the city and 500105
        // after the district.
        assertEquals("500100", text(find(R.id.postal_code), R.id.postal_code));
        placeOrderExpecting(R.string.please_select_district);
        pick(R.id.counties, "江北区");
        assertEquals("500105", text(find(R.id.postal_code), R.id.postal_code));
        // Clearing the postal code that was filled in brings back its own hint, and a typed code
        // is accepted in its place.
        setText(R.id.postal_code, "");
        placeOrderExpecting(R.string.please_enter_postal_code);
        setText(R.id.postal_code, "400020");
        placeOrderExpecting(R.string.please_enter_street_address);
        setText(R.id.address, "1 Lake Road");
        setText(R.id.phone, "13900000000");
        ((CheckBox) find(R.id.default_address)).setChecked(true);

        // With the networks down, the order tap sends the shipping update, which fails. The test
        // waits for both the failed ShippingInfoUpdateRequest and the network_error toast.
        networkDown();
        click(find(R.id.order));
        waitFor("the shipping update failing", () -> AppHost.hasFailed(ShippingInfoUpdateRequest.class)
                && string(R.string.network_error).equals(latestToast()));
        // Idling again lets work that is still queued run before the test checks that the screen
        // stayed on checkout.
        AppHost.idle();
        assertTrue(current() instanceof OrderFragment);
        networkBack();
        click(find(R.id.order));
        waitForScreen(PaymentMethodFragment.class);
        // After the update succeeds, the address is stored locally, and because default_address
        // was checked it is also expected on the server user as china_district_id.
        assertEquals("500105", Preference.getInstance().getChinaDistrict());
        assertEquals("1 Lake Road", Preference.getInstance().getStreetAddress());
        waitFor("default address on the server", () -> {
            try {
                // The lambda cannot throw checked exceptions, so a failed call is rethrown as an
                // AssertionError.
                return serverCall("GET", "/users/" + me.getId() + ".json", null).contains("\"china_district_id\":\"500105\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private PaymentMethodFragment checkoutWithAStoredAddress() throws Exception {
        // The address is stored before checkout opens, so the form fills from Preference instead
        // of being typed.
        Preference.getInstance().putAddressName("Bob Li");
        Preference.getInstance().putAddressPhone("13900000001");
        Preference.getInstance().putChinaProvince("440000");
        Preference.getInstance().putChinaCity("440300");
        Preference.getInstance().putChinaDistrcit("440305");
        Preference.getInstance().putStreetAddress("9 Sea Road");
        openCheckout();
        waitFor("stored district", () -> text(find(R.id.counties), R.id.counties).equals("南山区"));
        assertEquals("深圳市", text(find(R.id.cities), R.id.cities));
        // The postal code field is expected to show the stored district value 440305.
        assertEquals("440305", text(find(R.id.postal_code), R.id.postal_code));
        click(find(R.id.order));
        return waitForScreen(PaymentMethodFragment.class);
    }

    private void fillCardAndContinue() {
        // Four fields of 4111 are expected to post as cardnumber=4111411141114111. Item 2 of the
        // month picker is expected to post as 03, and item 15 of the year picker as 2029.
        for (int id : new int[] {R.id.card0, R.id.card1, R.id.card2, R.id.card3}) {
            setText(id, "4111");
        }
        click(find(R.id.month));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(find(R.id.year));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(15);
        click(find(R.id.continue_payment));
    }

    @Test
    public void cardPaymentNeedsTheCardAndPostsThePaymentPageThatFinishesTheOrder() throws Exception {
        checkoutWithAStoredAddress();
        // Choosing visa shows the card fields, and continuing with them empty is refused with a
        // toast.
        click(find(R.id.visa));
        assertEquals(View.VISIBLE, find(R.id.card_info).getVisibility());
        click(find(R.id.continue_payment));
        assertEquals(string(R.string.please_fill_all_card_information), latestToast());
        fillCardAndContinue();

        waitForScreen(PaymentFragment.class);
        WebView page = (WebView) find(R.id.webview);
        PostingWebView posted = Shadow.extract(page);
        // The payment page is posted rather than loaded, so no loadUrl address exists and the
        // posted address and form hold the payment data.
        assertNull(posted.getLastLoadedUrl());
        assertTrue(posted.getPostedUrl(), posted.getPostedUrl().endsWith("/paygate_mobile"));
        String form = new String(posted.getPostedData(), StandardCharsets.UTF_8);
        assertTrue(form, form.contains("paymethod=visa") && form.contains("cardnumber=4111411141114111")
                && form.contains("cardexpiremonth=03") && form.contains("cardexpireyear=2029")
                && form.contains("token=" + me.getToken()));

        // AppHost.runPage loads the posted page as the device would. The finished payment toasts,
        // returns home and leaves the server cart empty.
        AppHost.runPage(page);
        assertEquals("Payment complete", latestToast());
        waitForScreen(ContentFragment.class);
        assertTrue(serverCall("GET", "/cart.json", null).contains("\"order_products\":[]"));
    }

    @Test
    public void paidOrderIsListedAndOpensItsDetail() throws Exception {
        checkoutWithAStoredAddress();
        // A card first, then Back and Alipay: the card stays off the Alipay page.
        click(find(R.id.visa));
        fillCardAndContinue();
        waitForScreen(PaymentFragment.class);
        activity.onBackPressed();
        waitForScreen(PaymentMethodFragment.class);
        click(find(R.id.alipay));
        click(find(R.id.continue_payment));
        waitForScreen(PaymentFragment.class);
        WebView page = (WebView) find(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/alipay?") && !url.contains("card"));
        AppHost.runPage(page);
        waitForScreen(ContentFragment.class);

        // My profile reached by my own avatar among a product's likers, not by the side menu.
        serverCall("POST", "/products/7/likes.json", null);
        controller.newIntent(new Intent().putExtra("product_id", "7"));
        waitForScreen(ProductFragment.class);
        // The avatar gets a click listener only once the likers have loaded, so the test waits for
        // that before tapping.
        waitFor("my avatar among the likers", () -> find(R.id.profile1).hasOnClickListeners());
        click(find(R.id.profile1));
        deliverStartedIntent();
        waitForScreen(ProfileFragment.class);
        click(find(R.id.orders));
        final ListView orders = (ListView) find(R.id.order_list);
        // Exactly one order is expected: the one just paid.
        waitFor("the paid order", () -> Screens.count(orders) == 1);
        View row = Screens.row(orders, 0);
        assertEquals("Linen Shirt (2)", text(row, R.id.title));
        assertEquals("Being prepared", text(row, R.id.status));

        click(row);
        waitForScreen(OrderDetailFragment.class);
        ListView lines = (ListView) find(R.id.order_info);
        assertEquals("Bob Li", text(lines, R.id.name));
        assertEquals("13900000001", text(lines, R.id.phone));
        assertTrue(text(lines, R.id.address).contains("9 Sea Road"));
        // Two order lines, one for product 1 and one for product 7, with headers and footers left
        // out of the count.
        assertEquals(2, Screens.count(lines));
        assertEquals("¥297.00", text(lines, R.id.total));
        // Position 2 counts the list's headers, and the test expects it to open product 7.
        Screens.tapRow(lines, 2);
        deliverStartedIntent();
        waitForScreen(ProductFragment.class);
        assertEquals("7", current().getArguments().getString("product_id"));
    }

    @Test
    public void anOrderLeftWhileLoadingLoadsOnReturn() throws Exception {
        click(openCart().findViewById(R.id.checkout));
        // Idling lets the order request start before the activity is paused and stopped. The order
        // is then expected to load after restart and resume.
        AppHost.idle();
        controller.pause().stop();
        controller.restart().resume();
        waitForScreen(OrderFragment.class);
        waitFor("the order", () -> text(find(R.id.number), R.id.number).equals("2"));
    }

    @Test
    public void anOrderThatFailsToLoadLeavesCheckoutForTheCart() throws Exception {
        View cart = openCart();
        // The networks go down after the cart has loaded, so only the order load fails. The app
        // goes back home with network_error and shows the cart as the secondary menu.
        networkDown();
        click(cart.findViewById(R.id.checkout));
        waitFor("the home screen again", () -> current() instanceof ContentFragment);
        assertEquals(string(R.string.network_error), latestToast());
        assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
    }
}
