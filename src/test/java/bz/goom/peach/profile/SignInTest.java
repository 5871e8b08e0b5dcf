/*
 * One test of signing in, reached through the sign-up screen's sign-in link. The fields are
 * checked one at a time by toast, and a wrong password is refused with no user id stored. Pressing
 * Done on the password field then signs in as the seeded user Bob, whose id is "3".
 */
package bz.goom.peach.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.host.AppTestCase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Sign in. */
public class SignInTest extends AppTestCase {

    @Test
    public void wrongPairIsRefusedAndEnterOnThePasswordSignsIn() throws Exception {
        launch();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForScreen(SignUpFragment.class);
        click(find(R.id.sign_in_now));
        waitForScreen(SignInFragment.class);

        // The email is checked before the password, so an empty form reports only the missing
        // email.
        click(find(R.id.sign_in));
        assertEquals(string(R.string.please_enter_email), latestToast());
        ((EditText) find(R.id.email)).setText("bob@peach.test");
        click(find(R.id.sign_in));
        assertEquals(string(R.string.please_enter_password), latestToast());

        ((EditText) find(R.id.password)).setText("wrong-one");
        click(find(R.id.sign_in));
        // The refusal is waited for, unlike the two field checks above, which are asserted at
        // once.
        waitFor("refusal", () -> string(R.string.login_failed).equals(latestToast()));
        assertNull(Preference.getInstance().getUserId());

        EditText password = (EditText) find(R.id.password);
        password.setText("bob12345");
        // Another keyboard action, with no key event, neither submits nor fails.
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertNull(Preference.getInstance().getUserId());
        // Only the Done action submits the form; it opens the content screen and stores Bob's id
        // and name.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForScreen(ContentFragment.class);
        assertEquals("3", Preference.getInstance().getUserId());
        assertEquals("Bob", Preference.getInstance().getUserName());
    }
}
