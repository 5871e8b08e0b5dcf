/*
 * Launches the app with no intent, waits for the home feed to fill, and prints to standard output
 * the action bar title, the title and price of each feed row, and the cart badge text. It asserts
 * nothing and only reports what the home screen shows.
 */
package bz.goom.peach.host;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.item.ItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): opens the app in its host, against the stub server, and prints
 * what the home screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        final LeftAndRightActivity activity = AppHost.launch(null).get();
        final ListView feed = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list);
        // The condition asks for more than one adapter entry before any row is read, and
        // AppHost.waitFor does the polling.
        AppHost.waitFor("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);

        StringBuilder screen = new StringBuilder();
        screen.append("Title: ").append(activity.getActionBar().getTitle()).append('\n');
        screen.append("Feed:\n");
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for each position, so rows that are
            // not laid out on screen are printed too.
            View row = feed.getAdapter().getView(i, null, feed);
            ItemLayout item = (ItemLayout) row.findViewById(R.id.item_layout);
            // Rows without an item_layout are skipped rather than cast.
            if (item != null) {
                screen.append("  ").append(((TextView) item.findViewById(R.id.title)).getText())
                        .append("  ").append(((TextView) item.findViewById(R.id.price)).getText()).append('\n');
            }
        }
        screen.append("Cart badge: ").append(cartBadge(activity)).append('\n');
        System.out.println(screen);
    }

    /**
     * Returns the text of the first visible view among zero to five, in that order, so if only
     * R.id.two is visible its text is returned. If none of them is visible it falls back to
     * R.id.number, and if that is also hidden it returns "(none)".
     */
    private static String cartBadge(LeftAndRightActivity activity) {
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five};
        View window = activity.getWindow().getDecorView();
        for (int id : ids) {
            View v = window.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return ((TextView) v).getText().toString();
            }
        }
        View number = window.findViewById(R.id.number);
        return number != null && number.getVisibility() == View.VISIBLE ? ((TextView) number).getText().toString() : "(none)";
    }
}
