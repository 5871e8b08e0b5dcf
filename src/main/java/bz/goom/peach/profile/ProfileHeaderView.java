/*
 * Profile header layout that shows a user's name, photo and following/follower counts, and
 * switches among four display states. onFinishInflate looks up every child view, so setUser,
 * setType and the count setters can only be called after inflation finishes. setUser stores the
 * user in mUser and fills the views. The following and follower areas then open a dialog that
 * lists users through the inner adapter. The shared mDialog field lets a tapped row close that
 * dialog after it starts LeftAndRightActivity for the chosen user.
 */
package bz.goom.peach.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.model.User;
import bz.goom.peach.request.model.UserList;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

public class ProfileHeaderView extends LinearLayout {

    private TextView mFollowingNum;
    private TextView mFollowersNum;
    private EditText mName;
    private ImageView mProfileImage;

    private View mStateMyProfile;
    private View mStateAddFriends;
    private View mStateFriends;

    private View mFollowingLine;
    private View mFollowing;
    private View mFollower;
    private View mCamera;
    /**
     * Last state passed to setType; null until setType is first called.
     */
    private Type mType;
    /**
     * User shown by this header. The click handlers read it when tapped, not when attached, so
     * they reflect the latest setUser or setFollowers update.
     */
    private User mUser;
    /**
     * Most recent list dialog opened by either count area; a tapped row of the adapter dismisses
     * it after starting the profile screen.
     */
    private AlertDialog mDialog;

    public ProfileHeaderView(Context context) {
        super(context);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen here because the children exist only once inflation is complete;
        // every view field above stays null until then.
        super.onFinishInflate();

        mStateFriends = findViewById(R.id.state_friends);
        mStateAddFriends = findViewById(R.id.state_add_friends);
        mStateMyProfile = findViewById(R.id.state_my_profile);
        mFollowingLine = findViewById(R.id.following_line);
        mCamera = findViewById(R.id.camera);

        mName = (EditText) findViewById(R.id.name);
        mProfileImage = (ImageView) findViewById(R.id.profile_photo);

        mFollowingNum = (TextView) findViewById(R.id.following_num);
        mFollowersNum = (TextView) findViewById(R.id.followers_num);

        mFollowing = findViewById(R.id.following);
        mFollower = findViewById(R.id.follower);
    }

    public EditText getName() {
        return mName;
    }

    public ImageView getProfileImage() {
        return mProfileImage;
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setFollowing(int following) {
        mFollowingNum.setText(String.valueOf(following));
    }

    public void setFollowers(int followers) {
        mFollowersNum.setText(String.valueOf(followers));
    }

    /**
     * Updates the follower count from a list. With no user set, only the number is shown.
     * Otherwise the list size and the list are stored on mUser and the follower tap area is
     * attached again, so a list of 3 users shows "3" and makes the area tappable.
     */
    public void setFollowers(UserList followers) {
        if (mUser != null) {
            mUser.setFollowers(followers.size());
            mUser.setFollowing_users(followers);
            setFollowersList();
        }
        mFollowersNum.setText(String.valueOf(followers.size()));
    }

    public void setProfileImage(String imageUrl) {
        Picasso.with(getContext()).load(imageUrl).into(mProfileImage);
    }

    /**
     * Requires a non-null user and completed inflation. Both list areas are wired after the counts
     * are set, using the counts stored on the user.
     */
    public void setUser(User user) {
        mUser = user;
        setName(user.getName());
        setProfileImage(user.getImage());
        setFollowers(user.getFollowers());
        setFollowing(user.getFollowing());
        setFollowingList();
        setFollowersList();

    }

    /**
     * Attaches the following-area tap handler only for a non-zero following count. With a count of
     * zero no handler is attached here, so a tap does nothing unless an earlier call attached one.
     */
    private void setFollowingList() {
        if (mUser.getFollowing() != 0) {
            mFollowing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_FOLLOWING.toString());
                    // A new list and dialog are built on each tap; a null divider with height 0
                    // removes the row separators.
                    ListView list = new ListView(getContext());
                    list.setDivider(null);
                    list.setDividerHeight(0);
                    list.setAdapter(new UserListAdapter(getContext(), mUser.getFollowed_users()));

                    // Kept in mDialog so that tapping a row in this list can close it.
                    mDialog = new AlertDialog.Builder(getContext()).setView(list).create();
                    mDialog.show();
                }
            });
        }
    }

    private void setFollowersList() {
        if (mUser.getFollowers() != 0) {
            mFollower.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_FOLLOWER.toString());
                    ListView list = new ListView(getContext());
                    list.setDivider(null);
                    list.setDividerHeight(0);
                    list.setAdapter(new UserListAdapter(getContext(), mUser.getFollowing_users()));

                    mDialog = new AlertDialog.Builder(getContext()).setView(list).create();
                    mDialog.show();
                }
            });
        }
    }


    public Type getType() {
        return mType;
    }

    /**
     * Hides every state view and makes the name read-only first, so only the views of the chosen
     * type end up visible, whatever type was set before. For example, EDIT_PROFILE shows the
     * my-profile block and camera, enables name editing and leaves the following line hidden.
     */
    public void setType(Type type) {
        mType = type;

        mStateFriends.setVisibility(GONE);
        mStateAddFriends.setVisibility(GONE);
        mStateMyProfile.setVisibility(GONE);
        mFollowingLine.setVisibility(GONE);


        mStateAddFriends.setVisibility(GONE);
        mCamera.setVisibility(GONE);

        mName.setEnabled(false);

        // The type must be non-null, because switching on a null enum throws NullPointerException.
        switch (mType) {
            case PROFILE:
                mStateMyProfile.setVisibility(VISIBLE);
                mFollowingLine.setVisibility(VISIBLE);
                break;
            case ADD_FRIENDS:
                mStateAddFriends.setVisibility(VISIBLE);
                mFollowingLine.setVisibility(VISIBLE);
                break;
            case FRIENDS:
                mStateFriends.setVisibility(VISIBLE);
                mFollowingLine.setVisibility(VISIBLE);
                break;
            case EDIT_PROFILE:
                mStateMyProfile.setVisibility(VISIBLE);
                mCamera.setVisibility(VISIBLE);
                mName.setEnabled(true);
                break;
        }
    }

    public enum Type {PROFILE, ADD_FRIENDS, FRIENDS, EDIT_PROFILE}


    /**
     * Adapter for the user list shown in the count dialogs. It reads the list passed at
     * construction, and item ids are simply positions.
     */
    private class UserListAdapter extends BaseAdapter {
        private final Context mContext;
        private final UserList mList;

        public UserListAdapter(Context context, UserList list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public User getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses a recycled row when given one; otherwise it inflates a fresh user_item row.
            if (v == null) {
                v = View.inflate(mContext, R.layout.user_item, null);
            }
            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView following = (TextView) v.findViewById(R.id.following);
            TextView followers = (TextView) v.findViewById(R.id.followers);

            // Declared final so the click handler below captures this row's user. The handler is
            // replaced on every bind, so a recycled row always opens the user it now shows.
            final User user = getItem(position);
            Picasso.with(mContext).load(user.getImage()).into(image);
            name.setText(user.getName());
            following.setText(user.getFollowing() + "");
            followers.setText(user.getFollowers() + "");
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_FOLLOW_USER_LIST_ITEM.toString());
                    // Opens LeftAndRightActivity for the tapped user, passing its id under the
                    // "user_id" extra, then closes the list dialog if one exists.
                    Intent intent = new Intent(getContext(), LeftAndRightActivity.class);
                    intent.putExtra("user_id",user.getId());
                    getContext().startActivity(intent);
                    if (mDialog!=null) {
                        mDialog.dismiss();
                    }
                }
            });
            return v;
        }
    }
}
