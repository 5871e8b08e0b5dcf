/*
 * Sign-in screen that sends the email and password to the server and, on success, stores the user
 * and returns to the previous screen. A RoboSpice SpiceManager is started in onResume and told to
 * stop in onPause, so requests run only while the fragment is resumed. onSignUpClick validates the
 * fields, shows the loading dialog and executes UserSignInRequest. The inner listener closes the
 * dialog, then either reports failure or saves the user and token and pops the back stack.
 */
package bz.goom.peach.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.UserSignInRequest;
import bz.goom.peach.request.model.User;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class SignInFragment extends Fragment implements UpButtonFragment{

    private EditText mEmailView;
    private EditText mPasswordView;

    private ProgressDialog mLoadingDialog;
    private View mSignInButton;

    /**
     * Runs requests through the Jackson Spring Android service; its lifecycle is tied to onResume
     * and onPause.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sign_in, null);
        mEmailView = (EditText) v.findViewById(R.id.email);
        mPasswordView = (EditText) v.findViewById(R.id.password);
        // Lets the keyboard's action key submit the form like the sign-in button does, and then
        // hides the keyboard.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done, unspecified or Enter submits. The event is null for some IME actions, so
                // it is read only when there is one.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSignUpClick();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        mSignInButton = v.findViewById(R.id.sign_in);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.SIGN_IN.toString());
                onSignUpClick();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView, and onSignUpClick relies on it already
        // existing.
        mLoadingDialog = new ProgressDialog(getActivity());
        mLoadingDialog.setMessage(getString(R.string.authenticating));
    }


    @Override
    public void onResume() {
        super.onResume();
        // A stored user id means sign-in is already done, so the fragment leaves the back stack
        // instead of showing the form.
        if (Preference.getInstance().getUserId() != null) {
            getFragmentManager().popBackStack();
        }
        spiceManager.start(getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }


    /**
     * The && short-circuits: an empty email shows only the email message and the password is not
     * checked. Both fields must be non-empty before the request runs.
     */
    public void onSignUpClick() {
        if (!checkEmpty(mEmailView,R.string.please_enter_email) && !checkEmpty(mPasswordView,R.string.please_enter_password)) {
            if (!mPasswordView.getText().toString().equals(mPasswordView.getText().toString())) {
                Toast.makeText(getActivity(), R.string.password_doesnt_match_confirmation, Toast.LENGTH_LONG).show();
            }
            // The dialog stays up until the listener dismisses it on success or failure.
            mLoadingDialog.show();
            UserSignInRequest request = new UserSignInRequest(mEmailView.getText().toString(), mPasswordView.getText().toString());
            spiceManager.execute(request, new UserSignInRequestListener());
        }
    }

    @Override
    public void onUpButtonPressed() {
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.sign_in);
    }

    /**
     * Returns true when the field is empty, after showing the given string resource as a long
     * toast.
     */
    private boolean checkEmpty(EditText view, int id) {
        boolean empty = true;
        if (TextUtils.isEmpty(view.getText().toString())) {
            Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
        } else {
            empty = false;
        }
        return empty;
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void dissMissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private class UserSignInRequestListener implements RequestListener<User> {

        /**
         * Any request error shows a generic network message.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            dissMissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(User user) {
            dissMissLoadingDialog();
            // A response without an id counts as a rejected login, so nothing is stored.
            if (user.getId() == null) {
                Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_LONG).show();
            } else {
                // Stores the user and token, clears Picasso's image cache so images are fetched
                // again, hides the keyboard and pops this fragment off the back stack.
                Preference.getInstance().putUser(user);
                Preference.getInstance().putToken(user.getToken());
                PicassoTools.clearCache(Picasso.with(getActivity()));
                hideSoftKeyboard();
                getFragmentManager().popBackStack();
            }
        }
    }
}
