/*
 * Tests of the signed-in user's own profile and its loved, orders and account tabs. Server calls
 * seed the data first: likes on four products, and an order started for a cart product. The
 * profile is then opened either from a row of the side menu or by an intent carrying user_id and
 * selected_index. Pressing edit in the account tab makes leaving, by back or by another tab, ask
 * through a dialog first. The answer method presses a button on the latest dialog.
 */
package bz.goom.peach.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.request.model.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** My profile's three tabs. */
public class ProfileTest extends AppTestCase {

    /**
     * Opens the side menu through the action bar's home item, taps the given row of the menu
     * fragment's list and waits for the profile. The tests use row 1 for the loved tab and row 3
     * for the account tab.
     */
    private ProfileFragment openProfile(int menuRow) throws Exception {
        launch();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ListView entries = (ListView) activity.getFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.list);
        Screens.tapRow(entries, menuRow);
        return waitForScreen(ProfileFragment.class);
    }

    /**
     * Idling after the click lets the work that the button starts run before the caller asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    private ProfileTabGroup tabs() {
        return (ProfileTabGroup) find(R.id.profile_tab_group);
    }

    @Test
    public void lovedShowsThreeARowAndAnOrderBeingPreparedIsCancelledAfterYes() throws Exception {
        User me = signUp(true);
        // Four likes at three per row give two rows: one full row, and a second that holds only
        // the fourth product. That is why product1 is visible and product2 invisible in the second
        // row.
        for (String product : new String[] {"7", "8", "9", "10"}) {
            serverCall("POST", "/products/" + product + "/likes.json", "like[user_id]=" + me.getId());
        }
        serverCall("POST", "/cart/order_products.json", "order_product[product_id]=5");
        // The regex keeps only the leading id value of the JSON reply. A reply starting with
        // {"id":"ab12", for example, gives ab12. The alipay call then leaves one order that the
        // list shows as Being prepared.
        String order = serverCall("GET", "/orders/new.json", null).replaceAll("^\\{\"id\":\"(\\w+)\".*", "$1");
        serverCall("GET", "/orders/" + order + "/alipay", null);

        openProfile(1);
        final ListView loved = (ListView) find(R.id.love_list);
        waitFor("two rows of loved products", () -> Screens.count(loved) == 2);
        View second = Screens.row(loved, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.product1).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.product2).getVisibility());

        click(find(R.id.orders));
        final ListView orders = (ListView) find(R.id.order_list);
        assertEquals(View.VISIBLE, orders.getVisibility());
        waitFor("the order", () -> Screens.count(orders) == 1);
        View row = Screens.row(orders, 0);
        assertEquals(order, text(row, R.id.order_id));
        assertEquals("Leather Belt (1)", text(row, R.id.title));
        assertEquals("Being prepared", text(row, R.id.status));
        // Cancelling asks first, and Yes turns the status to Cancelled and hides the cancel
        // button.
        click(row.findViewById(R.id.cancel));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("cancelled", () -> "Cancelled".equals(text(Screens.row(orders, 0), R.id.status)));
        assertEquals(View.GONE, Screens.row(orders, 0).findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void accountIsEditedAndSavedWithANewPhotoUploadedFirst() throws Exception {
        final User me = signUp(true);
        launch();
        final View menu = activity.getFragmentManager().findFragmentById(R.id.menu_frame).getView();
        // The menu's own copy of the user must be loaded before the profile is opened below.
        waitFor("the menu's user", () -> "Tester".equals(text(menu, R.id.name)));
        // Opened as the like button does, so that no older copy of the user is on its way.
        controller.newIntent(new Intent().putExtra("user_id", me.getId()).putExtra("selected_index", 2));
        waitForScreen(ProfileFragment.class);
        waitFor("the profile's user", () -> text(find(R.id.profile_header), R.id.followers_num).length() > 0);
        // A selected_index of 2 opens the account tab, which is why it is visible without a tab
        // click.
        assertEquals(View.VISIBLE, find(R.id.account_tab).getVisibility());
        assertEquals("Tester", ((EditText) find(R.id.name)).getText().toString());
        assertEquals(me.getEmail(), ((EditText) find(R.id.email)).getText().toString());
        assertEquals(string(R.string.edit), text(find(R.id.button), R.id.button));

        // The same button reads edit, and after one click it reads save, switching the form into
        // editing.
        click(find(R.id.button));
        assertEquals(string(R.string.save), text(find(R.id.button), R.id.button));
        ((EditText) find(R.id.name)).setText("Tess");
        click(find(R.id.camera));
        // A 900 by 900 photo is picked; after saving, the stored image URL must point under
        // /uploads/.
        pickPhoto(900, 900);
        click(find(R.id.button));
        waitFor("saved", () -> string(R.string.success_update).equals(latestToast()));
        assertEquals("Tess", Preference.getInstance().getUserName());
        assertTrue(Preference.getInstance().getUserImageURL().contains("/uploads/"));
        // The name is checked on the server as well as in the local preferences.
        assertTrue(serverCall("GET", "/users/" + me.getId() + ".json", null).contains("\"name\":\"Tess\""));
    }

    @Test
    public void leavingUnsavedEditsAsksFirst() throws Exception {
        signUp(true);
        openProfile(3);
        // Pressing edit puts the form into editing, so every way out below asks first.
        click(find(R.id.button));

        activity.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(current() instanceof ProfileFragment);

        // Switching tabs while editing asks too, and No keeps focus on the account tab.
        click(find(R.id.peach_loved));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ProfileFragment.ACCOUNT_TAB, tabs().getFocusedIndex());
        assertEquals(View.VISIBLE, find(R.id.account_tab).getVisibility());

        click(find(R.id.peach_loved));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, find(R.id.love_list).getVisibility());
        assertEquals(ProfileFragment.LOVE_TAB, tabs().getFocusedIndex());

        // Back still asks after the tab switch, and Yes leaves for the content screen.
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitForScreen(ContentFragment.class);
    }
}
