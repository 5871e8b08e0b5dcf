/*
 * Shows a product list as rows of three thumbnails, one list row for each group of three products.
 * setProducts swaps in the list and asks the list view to redraw. getView then fills the row's
 * three image slots through showProduct and sets extra padding on the first and last rows. Tapping
 * a thumbnail logs a click event to Flurry and opens LeftAndRightActivity with that product's id.
 */
package bz.goom.peach.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

class LoveAdapter extends BaseAdapter {

    private ProductList mProducts;
    private final Context mContext;
    private final boolean mAddTopPadding;

    public LoveAdapter(Context context, boolean addTopPadding) {
        mContext = context;
        mAddTopPadding = addTopPadding;
    }

    @Override
    public int getCount() {
        // Rounds the division up, so 7 products give (7 + 2) / 3 = 3 rows, the last holding one
        // product. The count stays zero until a list is set.
        return mProducts == null ? 0 : (mProducts.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.love_item_row, parent,
                    false);
        }

        // Row n covers product indices 3n to 3n + 2, so row 2 shows indices 6, 7 and 8.
        int index1 = position * 3;
        int index2 = position * 3 + 1;
        int index3 = position * 3 + 2;

        ImageView product1 = (ImageView) convertView.findViewById(R.id.product1);
        ImageView product2 = (ImageView) convertView.findViewById(R.id.product2);
        ImageView product3 = (ImageView) convertView.findViewById(R.id.product3);

        showProduct(product1, index1);
        showProduct(product2, index2);
        showProduct(product3, index3);

        // Padding is set again on every call because convertView may be a recycled row that still
        // carries first-row or last-row padding.
        int topPadding = 0;
        int bottomPadding = mContext.getResources().getDimensionPixelSize(R.dimen.love_item_default_botom);

        if (position == 0 && mAddTopPadding) {
            topPadding = mContext.getResources().getDimensionPixelSize(R.dimen.love_list_padding_top);
        }
        
        // With a single row, row 0 gets both the top padding and the last-row bottom padding.
        if (position == getCount() - 1) {
            bottomPadding = mContext.getResources().getDimensionPixelSize(R.dimen.love_list_padding_bottom);
        }

        convertView.setPadding(convertView.getPaddingLeft(), topPadding, convertView.getPaddingRight(), bottomPadding);
        return convertView;
    }

    private void showProduct(ImageView image, int index) {
        if (index < mProducts.size()) {
            image.setVisibility(View.VISIBLE);
            final Product product = mProducts.get(index);
            Picasso.with(mContext).load(product.getImage()).into(image);

            // A new listener is set on each bind, so a recycled view opens the product it now
            // shows.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_LOVE_ITEM.toString());
                    Intent intent = new Intent(mContext, LeftAndRightActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("product_id", product.getId());
                    mContext.startActivity(intent);
                }
            });

        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so thumbnails in a short last row
            // stay in their columns.
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * notifyDataSetChanged makes the list call getCount and getView again with the new products.
     */
    public void setProducts(ProductList products) {
        mProducts = products;
        notifyDataSetChanged();
    }

}
