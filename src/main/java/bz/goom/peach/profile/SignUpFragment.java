/*
 * Collects name, email and password for a new account, optionally with a profile picture picked
 * from the gallery, and submits it through a RoboSpice SpiceManager that is started in onResume
 * and asked to stop in onPause. A picked image fills mSelectedImage and mPath. onSignUpClick
 * validates the fields and shows the loading dialog; when mPath is set it uploads the image first,
 * passing a NextImageRequest into UploadImageListener so that the sign-up request is sent only
 * after the upload succeeds. A sign-up answer carrying an id is stored in Preference and the
 * fragment pops itself off the back stack; onResume does the same when a user id is already
 * stored.
 */
package bz.goom.peach.profile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.UploadImageRequest;
import bz.goom.peach.request.UserSignUpRequest;
import bz.goom.peach.request.model.Image;
import bz.goom.peach.request.model.User;
import bz.goom.peach.util.ImageUtil;
import bz.goom.peach.util.MediaPathUtil;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.IOException;

public class SignUpFragment extends Fragment implements UpButtonFragment {

	private EditText mNameView;
	private EditText mEmailView;
	private EditText mPasswordView;
	private EditText mPasswordAgainView;
	private View mSignUpButton;

	private TextView mSignInNow;
	private ImageUtil mImageUtil;
	private ProgressDialog mLoadingDialog;
    private View mCamera;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the gallery pick.
     */
    private static final int SELECT_PHOTO = 100;
    private ImageView mProfileImage;
    private Bitmap mSelectedImage;
    /**
     * Stays null until a picture has been picked; onSignUpClick takes the upload-first path only
     * when it is non-null.
     */
    private String mPath;


    /**
     * Requests go through this manager, so they are tied to the start in onResume and the
     * shouldStop in onPause.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sign_up, null);
		mNameView = (EditText) v.findViewById(R.id.name);
		mEmailView = (EditText) v.findViewById(R.id.email);
		mPasswordView = (EditText) v.findViewById(R.id.password);
		mPasswordAgainView = (EditText) v.findViewById(R.id.password_again);
		mSignUpButton = v.findViewById(R.id.sign_up);
		mSignUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged before validation, so every tap is counted, even one that then fails the
				// empty-field checks.
				FlurryAgent.logEvent(ClickEvent.SIGN_UP.toString());
				onSignUpClick();
			}
		});

        mCamera = v.findViewById(R.id.camera);

        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.SIGN_UP_IMAGE_SELECT.toString());
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });

        mProfileImage = (ImageView) v.findViewById(R.id.profile_photo);

        // Tapping the profile picture opens the same picker as the camera view.
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.SIGN_UP_IMAGE_SELECT.toString());
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
		
		mSignInNow = (TextView) v.findViewById(R.id.sign_in_now);
		String signIn = mSignInNow.getText().toString();
	    SpannableString spanString = new SpannableString(signIn);
	    // The span covers the whole label, from 0 to its length, so the entire text is underlined.
	    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mSignInNow.setText(spanString);
		mSignInNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(ClickEvent.SIGN_UP_SIGN_IN_NOW.toString());
				// The cast requires the host activity to be a LeftAndRightActivity; any other host
				// throws ClassCastException here.
				SignInFragment fragment = new SignInFragment();
				((LeftAndRightActivity)getActivity()).switchContent(fragment);
			}
		});
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both objects need the attached activity, and onSignUpClick and onActivityResult use them
		// without null checks, so they must exist before either runs.
		mLoadingDialog = new ProgressDialog(getActivity());
		mImageUtil = new ImageUtil(getActivity());
	}

        @Override
        public void onResume() {
            super.onResume();

            // A stored user id means someone is already signed in, so the form is left as soon as
            // it becomes visible.
            if(Preference.getInstance().getUserId() != null) {
                getFragmentManager().popBackStack();
            }
    		// Restarted on every resume because onPause asks it to stop.
    		spiceManager.start(getActivity());
        }    

        @Override
        public void onPause() {
    		super.onPause();
    		spiceManager.shouldStop();
        }    
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
         
        // Only SELECT_PHOTO is handled; any other request code just goes to super.
        switch(requestCode) { 
        case SELECT_PHOTO:
            // A cancelled pick keeps the previous picture and mPath unchanged.
            if(resultCode == Activity.RESULT_OK){  
                Uri selectedImage = imageReturnedIntent.getData();

                try{ 
                    // mPath is what onSignUpClick checks to decide whether to upload first; it is
                    // set once the picture is decoded, so a failed decode leaves it as it was.
                    mSelectedImage = mImageUtil.decodeUri(selectedImage);
                    mPath = MediaPathUtil.getPath(getActivity(), selectedImage);
                    mProfileImage.setImageBitmap(mSelectedImage); 
                } catch(IOException e) {
                    e.printStackTrace();
                    // On a decode failure the user is asked to select a photo again.
                    Toast.makeText(getActivity(), R.string.please_select_photo, Toast.LENGTH_LONG).show();
                }
            }
        }
    }		

	public void onSignUpClick() {
		// The && chain stops at the first empty field, so only one toast shows: with both name and
		// email empty, only please_enter_name appears. The confirmation field is not checked here.
		if (!checkEmpty(mNameView, R.string.please_enter_name) && 
			!checkEmpty(mEmailView, R.string.please_enter_email) &&
			!checkEmpty(mPasswordView, R.string.please_enter_password)) {
			// This is an exact string comparison, so an empty confirmation against a non-empty
			// password is reported as a mismatch.
			if (!mPasswordView.getText().toString().equals(mPasswordAgainView.getText().toString())) {
				Toast.makeText(getActivity(), R.string.password_doesnt_match_confirmation, Toast.LENGTH_LONG).show();
			} else {
				mLoadingDialog.setMessage(getString(R.string.loading));
				// The dialog stays up across both requests of the upload chain: upload success
				// does not dismiss it, so only a failure or the sign-up answer closes it.
				mLoadingDialog.show();

                if (mPath != null) {

                    //
                    // There is an image to be uploaded, upload image first
                    // and wait for response to submit the actual request
                    //
                    UploadImageRequest habitatRequest = new UploadImageRequest(mImageUtil.getSelectedImagePath());
                    // getUserFromForm runs now, so the field values at tap time are sent even if
                    // they are edited during the upload. The overridden run sends the sign-up with
                    // that same User after UploadImageListener has set its image URL.
                    spiceManager.execute(habitatRequest, new UploadImageListener(new NextImageRequest(getUserFromForm()) {
                        @Override
                        public void run() {
                            UserSignUpRequest request = new UserSignUpRequest(user);
                            spiceManager.execute(request, new UserAddRequestListener());
                        }
                    }));

                } else {

                    // Without a picked picture, the sign-up is sent directly.
                    UserSignUpRequest request = new UserSignUpRequest(getUserFromForm());
                    spiceManager.execute(request, new UserAddRequestListener());
                }

            }
		}
	}

	/**
	 * Builds a fresh User from the current text of each field plus the phone number from
	 * PhoneUtil; nothing is trimmed.
	 */
	public User getUserFromForm() {
        User user = new User(); 
        user.setName(mNameView.getText().toString());
        user.setEmail(mEmailView.getText().toString());
        user.setPassword(mPasswordView.getText().toString());
        // The confirmation is sent as well, although onSignUpClick has already checked that it
        // equals the password.
        user.setPassword_confirmation(mPasswordAgainView.getText().toString());
        user.setPhone(PhoneUtil.getInstance().getMyPhoneNumber());
        return user;
	}

	@Override
	public void onUpButtonPressed() {
		// Closes the keyboard when leaving through the up button.
		hideSoftKeyboard();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The email field's window token identifies this fragment's window; any of its views would
		// do.
		imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
	}

	@Override
	public String getTitle() {
		return getString(R.string.sign_up);
	}

	/**
	 * Returns true and shows the given message when the field is empty. The toast is a side
	 * effect, so the call order in onSignUpClick decides which message appears.
	 */
	private boolean checkEmpty(EditText view, int id) {
		boolean empty = false;
		if (TextUtils.isEmpty(view.getText().toString())) {
			Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
			empty = true;
		}
		return empty;
	}

	/**
	 * Receives the final sign-up answer for both the direct path and the upload-first path.
	 */
	private class UserAddRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            dissMissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(User user) {
            dissMissLoadingDialog();
            // A returned User without an id means the sign-up was rejected; the server's error
            // text is shown and the form stays open.
            if (user.getId() == null) {
                Toast.makeText(getActivity(), user.getErrors(), Toast.LENGTH_LONG).show();
            } else {
                Preference.getInstance().putUser(user);
                Preference.getInstance().putToken(user.getToken());
                // Clears the image cache after the new user is stored, so images loaded earlier
                // are not reused for the new account.
                PicassoTools.clearCache(Picasso.with(getActivity()));
                getFragmentManager().popBackStack();
            }
        }
	}

    private void dissMissLoadingDialog() {
        // Guards against the dialog not having been created yet in onActivityCreated.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * First step of the upload chain. A failure dismisses the dialog and the sign-up is never
     * sent; a success copies the uploaded URL into the pending User and runs the next step.
     */
    private class UploadImageListener implements RequestListener<Image> {

        private final NextImageRequest mNextRequest;

        public UploadImageListener(NextImageRequest nextRequest) {
            mNextRequest = nextRequest;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            dissMissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(Image image) {
            mNextRequest.setImageUrl(image.getUrl());
            mNextRequest.run();
        }
    }

    /**
     * Carries the form's User from the upload to the sign-up. The base run does nothing;
     * onSignUpClick overrides it to send the sign-up request.
     */
    private class NextImageRequest implements Runnable {

        protected final User user;

        public NextImageRequest(User user) {
            this.user = user;
        }

        public void setImageUrl(String url) {
            user.setImage(url);
        }

        @Override
        public void run() {

        }
    }
}
