/*
 * Shows one product's detail page for the "product_id" argument. On each resume it shows the copy
 * stored in ProductManager at once, or a loading dialog when there is none, and then always asks
 * the server for a fresh copy. A successful answer redraws the page and replaces the stored copy.
 * The SpiceManager runs from onResume to onPause, so answers arriving after a pause are not
 * delivered.
 */
package bz.goom.peach.item;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.OptionsMenu;
import bz.goom.peach.request.ProductRequest;
import bz.goom.peach.request.model.Product;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ProductFragment extends Fragment implements OptionsMenu {

    private ItemDetailLayout mItemDetail;
    private String mProductId;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ProgressDialog mLoadingDialog;
    private ItemLayout mItemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params do not come from the container.
        View v = inflater.inflate(R.layout.item_scroll, null);
        mItemLayout = (ItemLayout) v.findViewById(R.id.item);
        mItemDetail = (ItemDetailLayout) v.findViewById(R.id.item_detail);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be given arguments holding a "product_id" string.
        mProductId = getArguments().getString("product_id");

        // Built here, so onResume and onPause can show and dismiss it.
        mLoadingDialog = new ProgressDialog(getActivity());
        mLoadingDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        spiceManager.start(getActivity());

        Product product = ProductManager.getInstance().getProduct(mProductId);
        if (product == null) {
            // 取得中にする
            mLoadingDialog.show();
        } else {
            setProduct(product);
        }

        // Sent even when a stored copy is already on screen, to refresh it.
        ProductRequest request = new ProductRequest(mProductId);
        spiceManager.execute(request, new ProductRequestListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
        // No answer comes to close it now; onResume shows it again while nothing is cached.
        mLoadingDialog.dismiss();
    }

    private class ProductRequestListener implements RequestListener<Product> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onRequestSuccess(Product product) {

            if (product != null) {
                setProduct(product);
                // ProductManager only replaces an entry with the same id; a product that is not in
                // its list is not added.
                ProductManager.getInstance().setProduct(product);
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * The layout flags are set before setData, which reads them: square corners, large text, and
     * loading the image.
     */
    public void setProduct(Product product) {
        mItemLayout.setDoRound(false);
        mItemLayout.setDetail(true);
        mItemLayout.setUpdateImage(true);
        mItemLayout.setData(product);

        mItemDetail.setProduct(product);
    }
}
