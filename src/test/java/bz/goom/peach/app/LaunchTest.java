/*
 * Launches the activity as the launcher does and checks the first screen. It expects the feed
 * fragment, a title of the app name carrying one TypefaceSpan, cart and search actions, and a chat
 * dialog that is showing. It then checks that edge swipes open the sliding menu only once a user
 * has signed up.
 */
package bz.goom.peach.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import bz.goom.peach.R;
import bz.goom.peach.chat.ChatDialog;
import bz.goom.peach.db.Preference;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.profile.PhoneUtil;
import bz.goom.peach.view.TypefaceSpan;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Launch on the home feed. */
public class LaunchTest extends AppTestCase {

    @Test
    public void opensOnTheHomeFeedWithTitleActionsAndChatBubble() throws Exception {
        launch();
        assertNotNull(Preference.getInstance());
        assertNotNull(PhoneUtil.getInstance());
        assertTrue(current() instanceof ContentFragment);

        CharSequence title = activity.getActionBar().getTitle();
        assertEquals(string(R.string.left_and_right), title.toString());
        // Exactly one TypefaceSpan covers the whole title text.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class).length);

        android.view.Menu options = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        assertTrue(options.findItem(R.id.action_cart).isVisible());
        assertTrue(options.findItem(R.id.action_search).isVisible());
        boolean chatShown = false;
        // Every dialog shown so far is scanned, since more than one may have been shown.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            chatShown |= dialog instanceof ChatDialog && dialog.isShowing();
        }
        assertTrue("chat bubble", chatShown);
    }

    @Test
    public void signedOutNeitherMenuSwipesOpen() throws Exception {
        launch();
        SlidingMenu menu = activity.getSlidingMenu();
        // One swipe starts at the left edge and one at the right. Signed out, neither leaves a
        // menu showing.
        swipe(menu, 5, 300);
        swipe(menu, 300, 5);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void signedInTheMenuSwipesOpen() throws Exception {
        signUp(true);
        launch();
        SlidingMenu menu = activity.getSlidingMenu();
        // Signed in, the left-edge swipe shows the primary menu and not the secondary one.
        swipe(menu, 5, 300);
        assertTrue(menu.isMenuShowing());
        assertFalse(menu.isSecondaryMenuShowing());
    }

    /**
     * Sends a drag at y 200 as a down, two moves and an up, 10 ms apart, all with the same down
     * time. From 5 to 300 the moves land at x 152.5 and then 300.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
