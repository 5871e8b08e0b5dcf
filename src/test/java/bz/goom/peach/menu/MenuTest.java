/*
 * Checks the side menu against the stub server: its header name, the following and follower
 * counts, the loved count on its entries, and the screen each entry opens. toggleMenu sends the
 * home options item, which opens or closes the sliding menu, and idles the host. Some steps toggle
 * twice, closing and then reopening the menu, before they read a value that changed on the server.
 */
package bz.goom.peach.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.profile.ProfileTabGroup;
import bz.goom.peach.request.model.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** The side menu. */
public class MenuTest extends AppTestCase {

    private View menu() {
        // The menu is the fragment in menu_frame, and it is looked up again on each call.
        return activity.getFragmentManager().findFragmentById(R.id.menu_frame).getView();
    }

    private void toggleMenu() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.idle();
    }

    @Test
    public void headerAndCountsFollowTheUserAndEntriesOpenTheirScreens() throws Exception {
        User me = signUp(true);
        // The like and the follow are made on the server before launch, so the first menu load
        // already shows one loved product and one followed user.
        serverCall("POST", "/products/6/likes.json", "like[user_id]=" + me.getId());
        serverCall("POST", "/relationships/2/follow/" + me.getId(), "");
        launch();
        toggleMenu();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        final ListView entries = (ListView) menu().findViewById(R.id.list);
        // Row 1 is counted with headers included, and its count is expected to match the single
        // like.
        waitFor("loved count", () -> "1".equals(text(Screens.row(entries, 1), R.id.count)));
        assertEquals("Tester", text(menu(), R.id.name));
        assertEquals("1", text(menu(), R.id.following));
        assertEquals("0", text(menu(), R.id.followers));
        // Row 2 shows no count at all.
        assertEquals(View.GONE, Screens.row(entries, 2).findViewById(R.id.count).getVisibility());
        // Five entries, with headers and footers left out.
        assertEquals(5, Screens.count(entries));

        // The unfollow happens on the server while the menu is open, and closing then reopening
        // the menu is what brings the count back to "0".
        serverCall("POST", "/relationships/2/unfollow/" + me.getId(), "");
        toggleMenu();
        toggleMenu();
        waitFor("following back to zero", () -> "0".equals(text(menu(), R.id.following)));

        Screens.tapRow(entries, 1);
        waitForScreen(ProfileFragment.class);
        assertEquals(View.VISIBLE, find(R.id.love_list).getVisibility());
        assertEquals(ProfileFragment.LOVE_TAB, ((ProfileTabGroup) find(R.id.profile_tab_group)).getFocusedIndex());

        // From the profile screen the test expects a toggle to lead back to ContentFragment before
        // the menu is opened again.
        toggleMenu();
        waitForScreen(ContentFragment.class);
        toggleMenu();
        Screens.tapRow(entries, 2);
        waitForScreen(ProfileFragment.class);
        assertEquals(View.VISIBLE, find(R.id.order_list).getVisibility());

        toggleMenu();
        toggleMenu();
        // Entry 0 is expected to return to the home fragment and close the menu.
        Screens.tapRow(entries, 0);
        ContentFragment home = waitForScreen(ContentFragment.class);
        assertTrue(home.isAdded());
        assertTrue(!activity.getSlidingMenu().isMenuShowing());

        toggleMenu();
        // The header's profile view opens the profile on its account tab, unlike entries 1 and 2.
        click(menu().findViewById(R.id.profile));
        waitForScreen(ProfileFragment.class);
        assertEquals(View.VISIBLE, find(R.id.account_tab).getVisibility());
    }
}
