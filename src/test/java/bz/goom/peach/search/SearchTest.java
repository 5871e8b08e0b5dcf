/*
 * Tests of action bar search. Opening the box is checked to show SearchManager and hide the cart
 * item. Picking a suggestion or submitting opens SearchResultFragment, and a later search reuses
 * that same fragment instance. Tapping a result expands it and back collapses it. The clear and
 * cancel buttons and back empty or close the box without ending the activity. openSearchBox is
 * called afresh each time and returns the box from the action bar's custom view.
 */
package bz.goom.peach.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.request.model.Query;

import org.junit.Test;

/** Search. */
public class SearchTest extends AppTestCase {

    /**
     * Asserts the open state every time, so each caller starts with the box showing and the cart
     * item hidden.
     */
    private AutoCompleteTextView openSearchBox() {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
        AppHost.idle();
        assertTrue(SearchManager.getInstance().isShowing());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart).isVisible());
        return (AutoCompleteTextView) activity.getActionBar().getCustomView().findViewById(R.id.autocomplete);
    }

    @Test
    public void suggestionsThenResultsOnOneScreenThatANewSearchReuses() throws Exception {
        launch();
        final AutoCompleteTextView box = openSearchBox();
        box.setText("lin");
        waitFor("suggestions", () -> box.getAdapter().getCount() == 2);
        assertEquals("Linen Shirt", ((Query) box.getAdapter().getItem(0)).getQuery());

        // A ListView holding the box's adapter is passed as the parent to the item click listener.
        // Position 1 picks the second suggestion, Linen Trousers, which becomes the title.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(suggestions, null, 1, 1);
        SearchResultFragment results = waitForScreen(SearchResultFragment.class);
        waitFor("results", () -> "1".equals(text(find(R.id.search_count), R.id.search_count)));
        assertEquals("Linen Trousers", activity.getActionBar().getTitle().toString());
        assertFalse(SearchManager.getInstance().isShowing());

        final AutoCompleteTextView again = openSearchBox();
        // The reopened box keeps the last query.
        assertEquals("Linen Trousers", again.getText().toString());
        again.setText("linen");
        // The keyboard's own action button.
        again.onEditorAction(again.getImeActionId());
        // The count and latest toast are put into the wait's message so a failure shows what was
        // on screen.
        waitFor("two results (count " + text(find(R.id.search_count), R.id.search_count) + ", toast " + latestToast() + ")", () -> "2".equals(text(find(R.id.search_count), R.id.search_count)));
        // The second search must land on the same result fragment instance, not a new one.
        assertSame(results, current());

        ListView list = (ListView) find(R.id.list);
        Screens.tapRow(list, 2);
        final View selection = find(R.id.selection);
        // Tapping a row fills and shows the selection view; back then hides it and stays on the
        // results.
        waitFor("expanded result", () -> selection.getVisibility() == View.VISIBLE);
        assertEquals("Linen Trousers", text(selection, R.id.title));
        activity.onBackPressed();
        waitFor("collapsed result", () -> selection.getVisibility() == View.GONE);
        assertSame(results, current());
    }

    @Test
    public void clearCancelAndBackCloseOrEmptyTheBox() throws Exception {
        launch();
        AutoCompleteTextView box = openSearchBox();
        box.setText("coat");
        // suggest_x only empties the box, while cancel closes it and brings the search item back.
        click(activity.getActionBar().getCustomView().findViewById(R.id.suggest_x));
        assertEquals("", box.getText().toString());
        click(activity.getActionBar().getCustomView().findViewById(R.id.cancel));
        assertFalse(SearchManager.getInstance().isShowing());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).isVisible());

        openSearchBox();
        // Back closes the box and leaves the activity running.
        activity.onBackPressed();
        assertFalse(SearchManager.getInstance().isShowing());
        assertFalse(activity.isFinishing());

        // A search with the box empty shows every product.
        openSearchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForScreen(SearchResultFragment.class);
        // 12 is the full product count in this data.
        waitFor("every product", () -> "12".equals(text(find(R.id.search_count), R.id.search_count)));
    }
}
