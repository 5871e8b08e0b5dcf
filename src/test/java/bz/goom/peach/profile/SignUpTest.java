/*
 * Tests of the sign-up screen, which the home item opens in these tests. The fields are checked in
 * order (name, email, password, then the confirmation), each with its own toast. A complete form
 * stores the user, and a photo picked first gives the stored image URL. An email the server
 * already holds is refused with the server's own message. Each new email carries System.nanoTime,
 * so every run creates a fresh account.
 */
package bz.goom.peach.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.host.AppTestCase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Sign up. */
public class SignUpTest extends AppTestCase {

    /**
     * The home item is expected to lead to the sign-up screen here, and the wait fails otherwise.
     */
    private void openSignUp() throws Exception {
        launch();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForScreen(SignUpFragment.class);
    }

    private void fill(String name, String email, String password, String again) {
        ((EditText) find(R.id.name)).setText(name);
        ((EditText) find(R.id.email)).setText(email);
        ((EditText) find(R.id.password)).setText(password);
        ((EditText) find(R.id.password_again)).setText(again);
    }

    /**
     * Asserts the toast right after the click, so these field checks must finish before the click
     * returns.
     */
    private void signUpExpecting(int hint) {
        click(find(R.id.sign_up));
        assertEquals(string(hint), latestToast());
    }

    @Test
    public void firstMissingFieldOrMismatchStopsItThenTheUserIsStored() throws Exception {
        // The phone permission, line number and SIM country are set before the screen opens. The
        // stored phone is expected to be 8613812345678, which is the line number here with 86 put
        // in front.
        shadowOf(activityContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) activityContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("13812345678");
        shadowOf(phone).setSimCountryIso("cn");
        openSignUp();
        signUpExpecting(R.string.please_enter_name);
        fill("Dana", "", "", "");
        signUpExpecting(R.string.please_enter_email);
        // The nanoTime suffix keeps the email new on every run, so the server does not refuse it
        // as already taken.
        String email = "dana" + System.nanoTime() + "@peach.test";
        fill("Dana", email, "", "");
        signUpExpecting(R.string.please_enter_password);
        fill("Dana", email, "secret1", "secret2");
        signUpExpecting(R.string.password_doesnt_match_confirmation);

        fill("Dana", email, "secret1", "secret1");
        click(find(R.id.sign_up));
        waitForScreen(ContentFragment.class);
        assertEquals("Dana", Preference.getInstance().getUserName());
        assertEquals("8613812345678", Preference.getInstance().getUserPhone());
        assertTrue(Preference.getInstance().getToken().length() > 0);
        // With no photo picked, no image URL is stored.
        assertNull(Preference.getInstance().getUserImageURL());
    }

    /**
     * Returns the application context, on which the permission is granted and the telephony
     * service is looked up.
     */
    private android.app.Application activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPickedPhotoIsScaledAndUploadedFirst() throws Exception {
        openSignUp();
        click(find(R.id.camera));
        // A 1600 by 1200 photo is picked before the form is filled.
        pickPhoto(1600, 1200);
        fill("Erin", "erin" + System.nanoTime() + "@peach.test", "secret1", "secret1");
        click(find(R.id.sign_up));
        waitForScreen(ContentFragment.class);
        String image = Preference.getInstance().getUserImageURL();
        // The URL must name a numbered .jpg under /uploads on the local server, and the file kept
        // at the selected image path must not be empty. The URL is passed as the message so a
        // failure shows what was stored.
        assertTrue(image, image.matches("http://localhost:\\d+/uploads/\\d+\\.jpg"));
        assertTrue(new java.io.File(new bz.goom.peach.util.ImageUtil(activity).getSelectedImagePath()).length() > 0);
    }

    @Test
    public void aRefusalShowsTheServersErrorsAndSignInNowOpensSignIn() throws Exception {
        openSignUp();
        fill("Alice", "alice@peach.test", "secret1", "secret1");
        click(find(R.id.sign_up));
        // Alice's email already exists in the data, so the toast must carry the server's own error
        // text. The screen must then stay on sign-up.
        waitFor("refusal", () -> "Email has already been taken".equals(latestToast()));
        assertNull(Preference.getInstance().getUserId());
        assertTrue(current() instanceof SignUpFragment);

        click(find(R.id.sign_in_now));
        waitForScreen(SignInFragment.class);
    }
}
