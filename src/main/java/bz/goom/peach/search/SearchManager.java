/*
 * Process-wide singleton that switches the action bar between its normal title and home mode and a
 * freshly inflated CustomSearchView, hiding the cart and search menu items while the box shows.
 * setUp must run before show or hide, because both use the stored activity, action bar and menu
 * and fail with NullPointerException without them. isShowing reports the flag that show and hide
 * keep, and optional listeners are told when the box expands or collapses.
 */
package bz.goom.peach.search;

import android.app.ActionBar;
import android.view.Menu;
import android.view.View;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.request.model.ProductList;

public class SearchManager {
    /**
     * Created eagerly; setUp writes the activity, action bar and menu into this one instance.
     */
    private static SearchManager instance = new SearchManager();
    private LeftAndRightActivity mActivity;
    private ActionBar mActionBar;
    private Menu mOptionsMenu;

    private ProductList products;

    public static SearchManager getInstance() {
        return instance;
    }

    public static interface OnSearchViewCollapsedEventListener {
        public void onSearchViewCollapsed();
    }

    protected boolean mSearchViewShowing;
    OnSearchViewCollapsedEventListener mSearchViewCollapsedEventListener;

    public static interface OnSearchViewExpandedEventListener {
        public void onSearchViewExpanded();
    }

    OnSearchViewExpandedEventListener mOnSearchViewExpandedEventListener;

    /**
     * Each call inflates a new search view with the activity as its context, which
     * CustomSearchView needs because it casts its context to LeftAndRightActivity.
     */
    public void show() {
        mSearchViewShowing = true;
        CustomSearchView view = (CustomSearchView) View.inflate(mActivity, R.layout.search_layout, null);
        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // Both menu items must exist in the menu passed to setUp, or findItem returns null here.
        mOptionsMenu.findItem(R.id.action_cart).setVisible(false);
        mOptionsMenu.findItem(R.id.action_search).setVisible(false);

        // The expand listener runs before the box is prefilled.
        if (mOnSearchViewExpandedEventListener != null) {
            mOnSearchViewExpandedEventListener.onSearchViewExpanded();
        }

        // When results are on screen, the box reopens holding their query, since
        // SearchResultFragment.getTitle returns its current query.
        if (mActivity.getCurrentFragment() instanceof SearchResultFragment) {
            String query = ((SearchResultFragment) mActivity.getCurrentFragment()).getTitle();
            view.setText(query);
        }
    }

    /**
     * The custom view is not removed, only turned off. Home-as-up comes back only when the current
     * fragment is an UpButtonFragment, since show turned it off.
     */
    public void hide() {
        mSearchViewShowing = false;

        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mOptionsMenu.findItem(R.id.action_cart).setVisible(true);
        mOptionsMenu.findItem(R.id.action_search).setVisible(true);

        if (mActivity.getCurrentFragment() instanceof UpButtonFragment) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (mSearchViewCollapsedEventListener != null) {
            mSearchViewCollapsedEventListener.onSearchViewCollapsed();
        }
    }

    /**
     * Each call replaces the stored references, so later show and hide calls work on the latest
     * activity, action bar and menu.
     */
    public static void setUp(LeftAndRightActivity activity, ActionBar actionBar, Menu optionsMenu) {
        instance.mActivity = activity;
        instance.mActionBar = actionBar;
        instance.mOptionsMenu = optionsMenu;
    }

    public boolean isShowing() {
        return mSearchViewShowing;
    }

    public void setOnSearchViewCollapsedEventListener(OnSearchViewCollapsedEventListener eventListener) {
        this.mSearchViewCollapsedEventListener = eventListener;
    }

    public void setOnSearchViewExpandedEventListener(OnSearchViewExpandedEventListener eventListener) {
        this.mOnSearchViewExpandedEventListener = eventListener;
    }
}
