/*
 * Adapter over a ProductList that it holds by reference; callers swap the list with setProductList
 * and must then call notifyDataSetChanged.
 */
package bz.goom.peach.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bz.goom.peach.R;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;

/**
 * Rows of product cards; each row holds an ItemLayout with the id item_layout.
 */
public class ItemAdapter extends BaseAdapter {

    private final Context mContext;
    private ProductList mProducts;

    public ItemAdapter(Context context) {
        mContext = context;
    }

    public void setProductList(ProductList products) {
        mProducts = products;
    }

    @Override
    public int getCount() {
        // Having no list yet counts as empty, which makes the ListView show its empty view.
        return mProducts == null ? 0 : mProducts.size();
    }

    /**
     * Null for a position outside the list, such as a header's.
     */
    @Override
    public Product getItem(int position) {
        if (mProducts == null || position < 0 || position >= mProducts.size()) {
            return null;
        }
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled, and a new one is inflated only when none is passed in.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_row, null);
        }
        ItemLayout item = (ItemLayout) view.findViewById(R.id.item_layout);
        // Every bound row is set to round and to load its image, whether it is new or recycled.
        item.setDoRound(true);
        item.setUpdateImage(true);
        item.setData(getItem(position));
        return view;
    }
}
