/*
 * Shows the shared ProductManager's products in a list with a padding header row, and opens a
 * tapped product in an overlay scroll view through ItemAnimation. onCreateView wires the views,
 * the click listeners and the scroll listener. onResume starts the request manager, hands it to
 * ProductManager, subscribes to product changes, and then either asks for the first page or draws
 * the products already loaded. onPause unsubscribes and asks the manager to stop. Each product
 * change replaces the adapter's list and redraws it, while Back or a tap on the open product's
 * image collapses the overlay.
 */
package bz.goom.peach.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import bz.goom.peach.R;
import bz.goom.peach.item.ItemAdapter;
import bz.goom.peach.item.ItemAnimation;
import bz.goom.peach.item.ItemDetailLayout;
import bz.goom.peach.item.ProductManager;
import bz.goom.peach.item.ProductsChangeListener;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;

/**
 * Home screen and root of the back stack: the product feed of ProductManager, page by page.
 * Tapping a card expands it over the feed through ItemAnimation.
 */
public class ContentFragment extends Fragment implements BackAction, OptionsMenu, ProductsChangeListener {

    private ListView mListView;
    private View mMessage;
    private ItemAdapter mAdapter;
    /**
     * Overlay that holds the expanded product; its product_image child collapses it when tapped.
     */
    private ScrollView mSelectedItem;
    private ItemDetailLayout mItemDetail;
    private ItemAnimation mItemAnimation;

    /**
     * Owned by this fragment: started in onResume, asked to stop in onPause, and lent to
     * ProductManager in between.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.content_fragment, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list);
        // A non-selectable header row shifts adapter positions by one.
        mListView.addHeaderView(inflater.inflate(R.layout.item_list_top_padding, null), null, false);
        mMessage = rootView.findViewById(R.id.empty);
        // With no adapter rows the list shows mMessage instead; the header view is not an adapter
        // row, so it does not keep the message hidden.
        mListView.setEmptyView(mMessage);
        mSelectedItem = (ScrollView) rootView.findViewById(R.id.selection);
        mItemDetail = (ItemDetailLayout) rootView.findViewById(R.id.item_detail);
        mSelectedItem.findViewById(R.id.product_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(ClickEvent.PRODUCT_COLLAPSE.toString());
                // The check keeps a tap on an image that is already collapsed from calling hide
                // again.
                if (mItemAnimation.isShowing()) {
                    mItemAnimation.hide();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View thisView, int position, long l) {
                // Subtracts the header: list position 1 is product 0, and position 0, the header,
                // gives -1, for which getItem returns null, so the tap is ignored.
                Product product = mAdapter.getItem(position - 1);
                if (product != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("product_id", product.getId());
                    // Logs the list position with the header included, so product 0 is reported as
                    // 1.
                    params.put("position", String.valueOf(position));
                    FlurryAgent.logEvent(ClickEvent.PRODUCT_IMAGE.toString(), params);

                    mItemAnimation.handleClick(thisView, product);
                }
            }
        });
        // Made before the listener, whose first onScroll must not see the last view's products.
        mAdapter = new ItemAdapter(getActivity());
        // Reaching the last row asks ProductManager for the next page.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 11 rows in total (header plus 10 products), first visible 7 and 4
                // visible gives 7 + 4 = 11, so the next page is asked for. The count check stops
                // an empty feed, where the header alone fills the list, from asking for more
                // before the first page arrives. The call repeats on every scroll callback while
                // the bottom is in view.
                if (mAdapter != null && mAdapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    ProductManager.getInstance().loadMore();
                }
            }
        });

        mListView.setAdapter(mAdapter);
        mItemAnimation = new ItemAnimation(mListView, mSelectedItem, mItemDetail, 0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        spiceManager.start(getActivity());
        ProductManager manager = ProductManager.getInstance();
        // ProductManager is a process-wide singleton, so it is given this fragment's manager again
        // on every resume.
        manager.setSpiceManager(spiceManager);
        // Subscribes before the first request, so a reply cannot arrive before this fragment is
        // listening.
        manager.addProductsChangeListener(this);
        if (manager.getProducts().isEmpty()) {
            manager.performFirstProductRequest();
        } else {
            // Products loaded earlier get no new change event, so they are drawn here right away.
            onProductsChange(manager.getProducts());
        }
        mItemDetail.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes so that changes made while paused do not touch this fragment's views.
        ProductManager.getInstance().removeProductsChangeListener(this);
        spiceManager.shouldStop();
    }

    @Override
    public void onProductsChange(ProductList products) {
        // Keeps the list object itself, so later changes to it show once notifyDataSetChanged
        // runs.
        mAdapter.setProductList(products);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the feed's message ("loading") while something else is shown over the home screen.
     */
    public void hideMessage() {
        // Null until onCreateView has run.
        if (mMessage != null) {
            mMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleBackAction() {
        // Back first collapses an open product.
        if (mItemAnimation != null && mItemAnimation.isShowing()) {
            mItemAnimation.hide();
            return true;
        }
        return false;
    }
}
