/*
 * Signs in as a seeded user, opens Q&A from the side menu's row at index 4, and checks the list.
 * It expects two questions, the answer shown as a question's second line of text, the FAQ text,
 * and the action bar title.
 */
package bz.goom.peach.qna;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.request.model.Question;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Q&A from the menu. */
public class QnaTest extends AppTestCase {

    @Test
    public void theUsersQuestionsWithAnswersAndTheFaq() throws Exception {
        signIn("alice@peach.test", "alice123");
        launch();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ListView entries = (ListView) activity.getFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.list);
        Screens.tapRow(entries, 4);
        waitForScreen(QnaListFragment.class);
        final ListAdapter questions = ((ListView) find(R.id.list)).getAdapter();
        // The questions load after the screen appears, so the count is waited for.
        waitFor("questions", () -> questions.getCount() == 2);
        assertEquals("Can I return a shirt?", ((Question) questions.getItem(1)).getQuestion());
        // Building row 1 with no convertView and no parent shows the answer in text2, under the
        // question.
        assertEquals("Yes, within 14 days of delivery.", text(questions.getView(1, null, null), android.R.id.text2));
        waitFor("FAQ", () -> text(find(R.id.faq), R.id.faq).startsWith("Shipping costs"));
        assertEquals(string(R.string.qna), activity.getActionBar().getTitle().toString());
    }
}
