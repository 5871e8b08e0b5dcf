/*
 * Robolectric tests that drive another user's profile screen inside the running app. Each test
 * signs up, launches, and then opens the profile by sending a new intent with a user_id extra. The
 * header is the view found under R.id.list, and a non-empty follower count there is taken as the
 * sign that the user has loaded. The tests cover following and unfollowing from the header,
 * reopening a profile from the cache, returning to a profile left while it loaded, and opening a
 * user from the following list dialog.
 */
package bz.goom.peach.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.request.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile, following, and the follow lists. */
public class OtherProfileTest extends AppTestCase {

    /**
     * Works only after launch, because it sends the intent to the running controller. It returns
     * once the follower count has text, so callers can read the header fields without waiting
     * again.
     */
    private YouProfileFragment open(String userId) throws Exception {
        controller.newIntent(new Intent().putExtra("user_id", userId));
        YouProfileFragment profile = waitForScreen(YouProfileFragment.class);
        waitFor("the user", () -> text(find(R.id.list), R.id.followers_num).length() > 0);
        return profile;
    }

    @Test
    public void followAndUnfollowFollowTheServer() throws Exception {
        signUp(true);
        launch();
        open("4");
        final View header = find(R.id.list);
        assertEquals("Chen", text(header, R.id.name));
        assertEquals("2", text(header, R.id.loved));
        // The expected counts are worked out from the loaded value rather than fixed, so the test
        // holds whatever the server already counts. For example, if 5 is read here, following must
        // show 6 and unfollowing must show 5 again.
        final int followers = Integer.parseInt(text(header, R.id.followers_num));
        waitFor("not followed yet", () -> header.findViewById(R.id.state_add_friends).getVisibility() == View.VISIBLE);

        click(header.findViewById(R.id.state_add_friends));
        // The test waits on the count going up by one and checks the two state buttons only after
        // that.
        waitFor("followed", () -> text(header, R.id.followers_num).equals(String.valueOf(followers + 1)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.state_friends).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.state_add_friends).getVisibility());

        click(header.findViewById(R.id.state_friends));
        waitFor("unfollowed", () -> text(header, R.id.followers_num).equals(String.valueOf(followers)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.state_add_friends).getVisibility());

        // The user stays in UserManager after the screen is left, so reopening the same id must
        // show the name again. The wait also needs a built view, because the fragment can be
        // current before its view exists.
        assertNotNull(UserManager.getInstance().getUser("4"));
        activity.onBackPressed();
        controller.newIntent(new Intent().putExtra("user_id", "4"));
        waitFor("cached copy", () -> current() instanceof YouProfileFragment && current().getView() != null
                && "Chen".equals(text(find(R.id.list), R.id.name)));
    }

    @Test
    public void aProfileLeftWhileLoadingLoadsOnReturn() throws Exception {
        User other = signUp(true);
        // The first sign-up gives the user whose profile is opened below, after a second sign-up.
        signUp(true);
        launch();
        controller.newIntent(new Intent().putExtra("user_id", other.getId()));
        // Idling lets the profile start loading; pausing and stopping then leave the screen while
        // that load is under way.
        AppHost.idle();
        controller.pause().stop();
        controller.restart().resume();
        waitForScreen(YouProfileFragment.class);
        waitFor("the user", () -> text(find(R.id.list), R.id.followers_num).length() > 0);
        assertEquals("Tester", text(find(R.id.list), R.id.name));
        // No dialog from the interrupted load may still be showing once the user appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void followListsOpenTheirUsers() throws Exception {
        signUp(true);
        launch();
        open("3");
        View header = find(R.id.list);
        // In this data user "3" follows two users, so the dialog's list must hold two rows.
        assertEquals("2", text(header, R.id.following_num));
        click(header.findViewById(R.id.following));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView users = (ListView) shadowOf(dialog).getView();
        assertEquals(2, users.getAdapter().getCount());
        // A null convertView builds a fresh row from the adapter, so its name can be read and its
        // click tried outside the dialog.
        View first = users.getAdapter().getView(0, null, users);
        assertEquals("Alice", text(first, R.id.name));
        click(first);
        // The intent started by the row click is delivered here, and the profile it opens must
        // carry user_id "2", Alice's id in this data.
        deliverStartedIntent();
        waitFor("Alice's profile", () -> current() instanceof YouProfileFragment
                && "2".equals(current().getArguments().getString("user_id")));
    }
}
