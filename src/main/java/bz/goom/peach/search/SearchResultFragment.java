/*
 * Runs a product search through its own SpiceManager and lists the results, letting a tapped
 * product expand into a detail panel through ItemAnimation. onCreateView builds the views.
 * onActivityCreated takes the query from the arguments unless one is already set, then either
 * shows cached results or starts a request. onResume starts the spice manager and hands it to
 * ProductManager, and onPause stops it. Back and tapping the expanded image collapse the open
 * product, and search() may be called again from CustomSearchView to replace the results in place.
 */
package bz.goom.peach.search;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.BackAction;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.OptionsMenu;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.item.ItemAdapter;
import bz.goom.peach.item.ItemAnimation;
import bz.goom.peach.item.ItemDetailLayout;
import bz.goom.peach.item.ProductManager;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.SearchRequest;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;

import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;

/**
 * Fragment to show search result
 */
public class SearchResultFragment extends Fragment implements BackAction, UpButtonFragment, OptionsMenu {
    private static final String TAG = "content_fragment";
    /**
     * Last results received; kept across view recreation so onActivityCreated can redisplay them
     * without a new request.
     */
    private ProductList mProducts;
    private ListView mListView;
    private View mEmptyView;
    private ItemAdapter mAdapter;
    private ScrollView mSelectedItem;
    private ItemDetailLayout mItemDetail;
    private ItemAnimation mItemAnimation;
    private TextView mCount;

    /**
     * Current query; also returned as the title that SearchManager uses to prefill the search box.
     */
    private String mQuery;

    /**
     * Started in onResume and stopped in onPause, so it follows the fragment's resumed state.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.search_result_fragment, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list);
        // The header is added as not selectable, which shifts every list position by one in the
        // click handler below.
        mListView.addHeaderView(inflater.inflate(R.layout.item_list_top_padding, null), null, false);
        mEmptyView = rootView.findViewById(R.id.empty);
        // The empty view shows until setProducts detaches it.
        mListView.setEmptyView(mEmptyView);
        mSelectedItem = (ScrollView) rootView.findViewById(R.id.selection);
        mItemDetail = (ItemDetailLayout) rootView.findViewById(R.id.item_detail);
        // The detail panel stays hidden until a product is expanded.
        mSelectedItem.setVisibility(View.GONE);
        mSelectedItem.findViewById(R.id.product_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryAgent.logEvent(ClickEvent.SEARCH_RESULT_PRODUCT_COLLAPSE.toString());

                        // Tapping the expanded product's image collapses it; nothing happens if
                        // none is open.
                        if (mItemAnimation.isShowing()) {
                            mItemAnimation.hide();
                        }
                    }
                }
        );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View thisView, int position, long l) {
                // Position 0 is the padding header, so the adapter index is position - 1; for
                // example the first product, at list position 1, is adapter item 0. The logged
                // position keeps the header count.
                Product product = mAdapter.getItem(position - 1);
                if (product != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("query", mQuery);
                    params.put("product_id", product.getId());
                    params.put("position", String.valueOf(position));
                    FlurryAgent.logEvent(ClickEvent.SEARCH_RESULT_PRODUCT_IMAGE.toString(), params);

                    mItemAnimation.handleClick(thisView, product);
                }
            }
        });
        mCount = (TextView) rootView.findViewById(R.id.search_count);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mQuery is null only the first time; when the view is rebuilt, the last searched query
        // wins over the original argument. The fragment must have been given arguments.
        if (mQuery == null) {
            mQuery = getArguments().getString("query");
        }

        // Must run after onCreateView has set the views and before setProducts, which uses
        // mAdapter.
        initAdapter();

        // Cached results are shown directly; a request is sent only when none exist yet.
        if (mProducts != null) {
            setProducts(mProducts);
        } else {
            search(mQuery);
        }
    }

    public void search(String query) {
        // An expanded product from the previous results is collapsed before the new search.
        if (mItemAnimation != null && mItemAnimation.isShowing()) {
            mItemAnimation.hide();
        }

        mQuery = query;
        // The box is hidden first: stopping its spice manager drops results already posted.
        SearchManager.getInstance().hide();
        SearchRequest searchRequest = new SearchRequest(mQuery);
        // On success the listener passes the list to setProducts; on failure it shows a toast.
        spiceManager.execute(searchRequest, new SearchRequestListener());
        ((LeftAndRightActivity) getActivity()).setPeachTitle(mQuery);
    }

    @Override
    public void onResume() {
        super.onResume();

        spiceManager.start(getActivity());
        // ProductManager is given this fragment's spice manager on each resume.
        ProductManager.getInstance().setSpiceManager(spiceManager);
        mItemDetail.refresh();
    }

    /**
     * The first call creates the adapter and the animation. Later calls, after the view is
     * rebuilt, keep the adapter and its products but rebuild ItemAnimation around the new views,
     * and reopen the product that was expanded before. The offset is the negated
     * item_search_result_offset dimension.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new ItemAdapter(getActivity());

            mSelectedItem.setVisibility(View.GONE);
            mItemAnimation = new ItemAnimation(mListView, mSelectedItem, mItemDetail,
                    -getResources().getDimensionPixelSize(R.dimen.item_search_result_offset));
        } else {
            Product previousSelectedProduct = null;
            if (mItemAnimation != null && mItemAnimation.isShowing()) {
                previousSelectedProduct = mItemAnimation.getSelectedProduct();
            }

            mItemAnimation = new ItemAnimation(mListView, mSelectedItem, mItemDetail,
                    -getResources().getDimensionPixelSize(R.dimen.item_search_result_offset));
            if (previousSelectedProduct != null) {
                mItemAnimation.setData(previousSelectedProduct, true);
                mItemAnimation.show();
            }
        }

        // A new fade-in wrapper is built each time; the first item animation waits 500 ms.
        AlphaInAnimationAdapter mAlphaAdapter = new AlphaInAnimationAdapter(mAdapter);
        mAlphaAdapter.setAbsListView(mListView);
        mAlphaAdapter.setInitialDelayMillis(500);
        mListView.setAdapter(mAlphaAdapter);
    }

    /**
     * Stores the list, scrolls back to the top and sets the count. The empty view is detached even
     * for an empty list, which then shows only the header and a count of 0.
     */
    private void setProducts(ProductList productList) {
        mProducts = productList;
        mAdapter.setProductList(productList);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
        mListView.setEmptyView(null);
        mEmptyView.setVisibility(View.GONE);
        // The int is turned into a string first; setText(int) would treat the number as a resource
        // id.
        mCount.setText("" + productList.size());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the start in onResume.
        spiceManager.shouldStop();
    }

    /**
     * Back first collapses an expanded product and reports the event consumed; otherwise false
     * lets the activity handle it.
     */
    @Override
    public boolean handleBackAction() {
        if (mItemAnimation != null && mItemAnimation.isShowing()) {
            mItemAnimation.hide();
            return true;
        }

        return false;
    }

    @Override
    public void onUpButtonPressed() {
        // Up returns to the previous entry on the fragment back stack.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return mQuery;
    }

    private class SearchRequestListener implements RequestListener<ProductList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The current list and count stay as they were when the request fails.
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(ProductList productList) {
            setProducts(productList);
        }
    }

    /**
     * Both menu callbacks only delegate to the superclass.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
