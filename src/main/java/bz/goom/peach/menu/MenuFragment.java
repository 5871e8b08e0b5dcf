/*
 * Builds the side menu: a profile header with the user's photo, name and follow counts, and a
 * five-row list of home, loved, orders, accounts and Q&A. onCreateView only finds views, and
 * onActivityCreated then builds the adapter and the click handlers, which rely on the host being a
 * LeftAndRightActivity. On each resume the SpiceManager starts and, when Preference holds a user
 * id, fetches that user. UsersRequestListener stores the user, fills the header, and sets the
 * loved and order counts that rows 1 and 2 show as badges. Rows 1–3 reuse a ProfileFragment
 * already on screen by switching its tab, and the other taps open a new fragment.
 */
package bz.goom.peach.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.ContentFragment;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.qna.QnaListFragment;
import bz.goom.peach.request.UserRequest;
import bz.goom.peach.request.model.User;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class MenuFragment extends Fragment {

    /**
     * Started in onResume and stopped in onPause; both user requests go through it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private SampleAdapter mAdapter;

    private ListView mListView;

    /**
     * Each row shows its label plus a count badge, and the badge value is picked by row position,
     * not by the MenuItem.
     */
    public class SampleAdapter extends ArrayAdapter<MenuItem> {

        public SampleAdapter(Context context) {
            // Resource id 0 is passed because getView inflates R.layout.menu_item itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, null);
            }
            MenuItem item = getItem(position);

            // Position 1 shows mLoveCount and position 2 mOrderCount; all others stay 0. For
            // example, with mLoveCount 3, row 1 shows "3", while row 0 hides its badge.
            int count = 0;
            if (position == 1) {
                count = mLoveCount;
            } else if (position == 2) {
                count = mOrderCount;
            }
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(item.text);
            TextView textCount = (TextView) convertView.findViewById(R.id.count);
            // Visibility is set in both branches because a recycled row may carry the state of
            // another position.
            if (count == 0) {
                textCount.setVisibility(View.GONE);
            } else {
                textCount.setVisibility(View.VISIBLE);
                // The int is turned into a String; passing a bare int to setText would be read as
                // a string resource id.
                textCount.setText(count + "");
            }

            return convertView;
        }

    }

    private class MenuItem {
        public String text;

        public MenuItem(String text) {
            this.text = text;
        }
    }

    /**
     * Written by UsersRequestListener and read by SampleAdapter.getView; both stay 0 until a user
     * loads.
     */
    private int mLoveCount;
    private int mOrderCount;

    private View mProfile;
    private TextView mName;
    private TextView mFollowing;
    private TextView mFollowers;
    private ImageView mProfileImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_fragment, null);
        mListView = (ListView) v.findViewById(R.id.list);
        mProfile = v.findViewById(R.id.profile);
        mProfileImage = (ImageView) v.findViewById(R.id.profile_photo);
        mName = (TextView) v.findViewById(R.id.name);
        mFollowing = (TextView) v.findViewById(R.id.following);
        mFollowers = (TextView) v.findViewById(R.id.followers);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SampleAdapter(getActivity());
        // The order of these labels fixes positions 0–4, which must match both the badge positions
        // in getView and the cases in onItemClick.
        String[] menu = {
                getString(R.string.home),
                getString(R.string.peach_loved),
                getString(R.string.orders),
                getString(R.string.accounts),
                getString(R.string.qna)};

        mProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.MENU_PROFILE.toString());
                // The header always opens a new ProfileFragment, even when one is shown, unlike
                // menu entry 3.
                ProfileFragment fragment = new ProfileFragment();
                // The account tab, the same tab as menu entry 3.
                fragment.setSelectedIndex(ProfileFragment.ACCOUNT_TAB);
                ((LeftAndRightActivity) getActivity()).switchContent(fragment);
            }
        });
        for (int i = 0; i < menu.length; i++) {
            mAdapter.add(new MenuItem(menu[i]));
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the switch, so entries 1–3 can reuse a ProfileFragment that is
                // already showing.
                Fragment currentFragment = ((LeftAndRightActivity) getActivity()).getCurrentFragment();
                switch (position) {
                    case 0:
                        FlurryAgent.logEvent(ClickEvent.MENU_PRODUCTS.toString());
                        ((LeftAndRightActivity) getActivity()).switchContent(new ContentFragment());
                        break;
                    case 1:
                        FlurryAgent.logEvent(ClickEvent.MENU_LOVED.toString());
                        // When a ProfileFragment is already current, only its tab changes and the
                        // content is shown, with no new fragment.
                        if (currentFragment instanceof ProfileFragment) {
                            ((ProfileFragment) currentFragment).selectTab(ProfileFragment.LOVE_TAB);
                            ((LeftAndRightActivity) getActivity()).showContent();
                            break;
                        }
                        ProfileFragment lovedFragment = new ProfileFragment();
                        lovedFragment.setSelectedIndex(ProfileFragment.LOVE_TAB);
                        ((LeftAndRightActivity) getActivity()).switchContent(lovedFragment);
                        break;
                    case 2:
                        FlurryAgent.logEvent(ClickEvent.MENU_ORDER.toString());
                        if (currentFragment instanceof ProfileFragment) {
                            ((ProfileFragment) currentFragment).selectTab(ProfileFragment.ORDER_TAB);
                            ((LeftAndRightActivity) getActivity()).showContent();
                            break;
                        }
                        ProfileFragment ordersFragment = new ProfileFragment();
                        ordersFragment.setSelectedIndex(ProfileFragment.ORDER_TAB);
                        ((LeftAndRightActivity) getActivity()).switchContent(ordersFragment);
                        break;
                    case 3:
                        FlurryAgent.logEvent(ClickEvent.MENU_ACCOUNT.toString());
                        if (currentFragment instanceof ProfileFragment) {
                            ((ProfileFragment) currentFragment).selectTab(ProfileFragment.ACCOUNT_TAB);
                            ((LeftAndRightActivity) getActivity()).showContent();
                            break;
                        }
                        ProfileFragment accountFragment = new ProfileFragment();
                        accountFragment.setSelectedIndex(ProfileFragment.ACCOUNT_TAB);
                        ((LeftAndRightActivity) getActivity()).switchContent(accountFragment);
                        break;
                    case 4:
                        FlurryAgent.logEvent(ClickEvent.MENU_QNA.toString());
                        ((LeftAndRightActivity) getActivity()).switchContent(new QnaListFragment());
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        spiceManager.start(getActivity());
        // With no stored user id, no request is made and the header keeps its layout defaults.
        if(Preference.getInstance().getUserId() != null) {
            UserRequest request = new UserRequest(Preference.getInstance().getUserId());
            
            // A cached user counts as always expired, so the header fills from the network; the
            // answer is stored under the cache key.
            spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new UsersRequestListener());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }

    /**
     * Sends the request with no cache key or duration, so RoboSpice neither reads nor writes its
     * cache for it. The manager is only started in onResume, so call this while the fragment is
     * resumed.
     */
    public void refresh() {
        UserRequest request = new UserRequest(Preference.getInstance().getUserId());
        spiceManager.execute(request, new UsersRequestListener());
    }

    private class UsersRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the header and counts keep their previous values.
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(User user) {
            // mProfileImage is null before onCreateView has run, and then the whole result is
            // dropped, including the Preference updates.
            if (user == null || mProfileImage == null) {
                return;
            }
            Preference.getInstance().putUser(user);
            Preference.getInstance().cacheUser(user);
            // With no image URL, the current photo is left as it is.
            if(user.getImage() != null) {
                Picasso.with(getActivity()).load(user.getImage()).into(mProfileImage);
            }
            // Counts are list sizes, with a null list as 0; for example, a user with 4 products
            // gets a "4" badge on the loved row.
            mLoveCount = user.getProducts() == null ? 0 : user.getProducts().size();
            mOrderCount = user.getOrders() == null ? 0 : user.getOrders().size();
            // A null name leaves the previous name on screen.
            if(user.getName() != null) {
                mName.setText(user.getName());
            }
            // Zero is shown too, so a count that drops to zero does not keep its old number.
            mFollowing.setText(user.getFollowing() + "");
            mFollowers.setText(user.getFollowers() + "");
            // Makes the list redraw its rows, so getView reads the new counts.
            mAdapter.notifyDataSetChanged();
        }
    }
}
