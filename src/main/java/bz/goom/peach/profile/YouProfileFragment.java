/*
 * Shows another user's profile: a header with follow state and followers, a count of that user's
 * loved products, and the product list. The id comes from the "user_id" argument; a User cached in
 * UserManager is shown at once, otherwise a loading dialog waits for the network. On each resume
 * the SpiceManager is started and both the user and the follow state are fetched again; a fetched
 * user updates the view and the cache. The header's two state views send follow or unfollow
 * requests, whose answers replace the follower list and switch the header type.
 */
package bz.goom.peach.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.profile.ProfileHeaderView.Type;
import bz.goom.peach.request.FollowRequest;
import bz.goom.peach.request.IsFollowingRequest;
import bz.goom.peach.request.UnFollowRequest;
import bz.goom.peach.request.UserRequest;
import bz.goom.peach.request.model.User;
import bz.goom.peach.request.model.UserList;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class YouProfileFragment extends Fragment implements UpButtonFragment {

	private TextView mLoved;
	private ListView mList;
	private LoveAdapter mLoveAdapter;
	private ProfileHeaderView mHeader;
	private ProgressDialog mLoading;
	private View mStateAddFriends;
	private View mStateFriends;
    private String mUserId;

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_you, null);
		mList = (ListView) view.findViewById(R.id.list);
		// Inflated separately and added as a list header so it scrolls with the products; it
		// starts as ADD_FRIENDS until the follow-state answer arrives.
		mHeader = (ProfileHeaderView) inflater.inflate(R.layout.profile_header, null);
		mHeader.setType(Type.ADD_FRIENDS);
		mList.addHeaderView(mHeader);
		// Headers appear in the order they are added, so the loved label sits below the profile
		// header.
		mList.addHeaderView(inflater.inflate(R.layout.profile_header_peach_loved, null));
		mLoved = (TextView) view.findViewById(R.id.loved);
		mLoveAdapter = new LoveAdapter(getActivity(), false);
		mStateAddFriends = view.findViewById(R.id.state_add_friends);
		mStateFriends = view.findViewById(R.id.state_friends);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList.setDivider(null);
		mList.setAdapter(mLoveAdapter);

        // The fragment must be created with arguments holding "user_id"; without arguments,
        // getArguments() returns null and this line throws.
        mUserId = getArguments().getString("user_id");

        User cachedUser = UserManager.getInstance().getUser(mUserId);

		mLoading = new ProgressDialog(getActivity());
        // With no cached user, the dialog stays up until UsersRequestListener dismisses it on an
        // answer or a failure.
        if (cachedUser == null) {
            mLoading.setMessage(getString(R.string.loading));
            mLoading.show(); 
        } else {
            setUser(cachedUser);
        }

		mStateAddFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(ClickEvent.YOU_PROFILE_FOLLOW.toString());

                // Asks for the stored signed-in user to follow mUserId; the answer's follower list
                // goes to the header.
                FollowRequest request = new FollowRequest(mUserId, Preference.getInstance().getUserId());
                spiceManager.execute(request, new FollowRequestListener());
			}
		});
		
		mStateFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(ClickEvent.YOU_PROFILE_UNFOLLOW.toString());

                UnFollowRequest request = new UnFollowRequest(mUserId, Preference.getInstance().getUserId());
                spiceManager.execute(request, new UnFollowRequestListener());
			}
		});
    }

    /**
     * Asks whether the stored signed-in user follows mUserId; the answer picks the header type.
     */
    private void requestIsFollowing() {
        IsFollowingRequest request = new IsFollowingRequest(mUserId, Preference.getInstance().getUserId());
        spiceManager.execute(request, new IsFollowingRequestListener());
    }

    private void requestUser() {
        UserRequest request = new UserRequest(mUserId);
        spiceManager.execute(request, new UsersRequestListener());
    }

	@Override
	public void onUpButtonPressed() {
    }

	@Override
	public String getTitle() {
		return getString(R.string.profile);
	}

    /**
     * Used both for the cached user and for each fetched user, so the view is refreshed in place.
     * getProducts() must not be null, because its size is read.
     */
    public void setUser(User user) {
        mHeader.setUser(user);
        mLoveAdapter.setProducts(user.getProducts());
        // The empty-string prefix turns the count into text, for example 3 products shows "3".
        mLoved.setText("" + user.getProducts().size()); 
    }

	@Override
	public void onResume() {
		super.onResume();
		// Started before the requests below, which are executed through it.
		spiceManager.start(getActivity());
		// Sent on every resume, as onPause drops the answers still on their way.
		requestIsFollowing();
		requestUser();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the start in onResume.
		spiceManager.shouldStop();
	}

	public static ArrayList<Integer> getItems() {
		ArrayList<Integer> items = new ArrayList<Integer>();	
		for (int i = 0; i <  10; i++)
			items.add(i);
		return items;	
	}


    private class UsersRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            if(mLoading != null) {
                mLoading.dismiss();
            }
        }

        @Override
        public void onRequestSuccess(User user) {
            // A null answer is ignored, and the loading dialog, if shown, stays up.
            if (user != null) {

                if(mLoading != null) {
                    mLoading.dismiss();
                }
                setUser(user);

                // Cached so the next opening of this profile shows it without waiting.
                UserManager.getInstance().putUser(user);
            }
        }
    }

    private class IsFollowingRequestListener implements RequestListener<Boolean> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Boolean isFollowing) {
            // A null Boolean leaves the header unchanged; the check also avoids unboxing null.
            if (isFollowing != null) {
                if (isFollowing) {
                    mHeader.setType(Type.FRIENDS);
                } else {
                    mHeader.setType(Type.ADD_FRIENDS);
                }
            }
        }
    }

    private class FollowRequestListener implements RequestListener<UserList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(UserList followers) {
            // A successful follow replaces the follower list and switches to FRIENDS without
            // asking for the follow state again.
            mHeader.setFollowers(followers);
            mHeader.setType(Type.FRIENDS);
        }
    }

    private class UnFollowRequestListener implements RequestListener<UserList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(UserList followers) {
            // A successful unfollow replaces the follower list and switches back to ADD_FRIENDS.
            mHeader.setFollowers(followers);
            mHeader.setType(Type.ADD_FRIENDS);
        }
    }

}
