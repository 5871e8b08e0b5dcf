/*
 * Shows one placed order, found by the "order_id" argument among the orders of the cached user in
 * Preference. onCreateView builds a ListView with a non-selectable header, two footers and one row
 * per ordered product. It fills the recipient, cost, date and number fields from that order, and a
 * tapped product opens LeftAndRightActivity with its product id. OrderAdapter reads the
 * mOrderedProducts field that onCreateView sets, so the list has no rows while that field is null.
 */
package bz.goom.peach.orders;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.Order;
import bz.goom.peach.request.model.OrderList;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.OrderProductList;

import java.text.SimpleDateFormat;

public class OrderDetailFragment extends Fragment implements UpButtonFragment {

    private TextView mOrderDate;
    private TextView mOrderNo;
    private TextView mName;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mShipping;
    private TextView mTotal;

    private ListView mListView;

    /**
     * Products of the displayed order, shared with OrderAdapter; while it is null the adapter
     * reports zero rows.
     */
    private OrderProductList mOrderedProducts;

    private Order mOrder;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_detail, null);
        mListView = (ListView) v.findViewById(R.id.order_info);

        mListView.setDivider(null);
        // Passing false makes the header unselectable, so taps on it never reach the click
        // listener; the footers stay selectable but carry null data.
        mListView.addHeaderView(inflater.inflate(R.layout.order_detail_header, null), null, false);
        mListView.addFooterView(inflater.inflate(R.layout.shipping_cost, null));
        mListView.addFooterView(inflater.inflate(R.layout.order_total, null));
        mListView.setAdapter(new OrderAdapter(getActivity()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, so the lookup goes through the list's wrapping
                // adapter; for a footer it returns the null data given to addFooterView, which the
                // check below skips.
                OrderProduct product = (OrderProduct) parent.getItemAtPosition(position);
                if (product != null) {
                    Intent intent = new Intent(getActivity(),
                            LeftAndRightActivity.class);
                    intent.putExtra("product_id", product.getProduct_id());
                    startActivity(intent);
                }
            }
        });

        mOrderDate = (TextView) v.findViewById(R.id.order_date);
        mOrderNo = (TextView) v.findViewById(R.id.order_no);
        mName = (TextView) v.findViewById(R.id.name);
        mPhone = (TextView) v.findViewById(R.id.phone);
        mAddress = (TextView) v.findViewById(R.id.address);
        mShipping = (TextView) v.findViewById(R.id.shipping);
        mTotal = (TextView) v.findViewById(R.id.total);

        // getOrder returns null when no cached order has the argument's id, and the lines below
        // use the result directly, so the fragment needs an "order_id" that matches a cached
        // order.
        mOrder = getOrder();
        mOrderedProducts = mOrder.getOrder_products();
        mName.setText(mOrder.getName());
        mPhone.setText(mOrder.getPhone());
        mAddress.setText(mOrder.getAddress());
        mShipping.setText(mOrder.getShipping_cost_string());
        mTotal.setText(mOrder.getTotal_cost_string());

        // Formats the creation time as a four-digit year, two-digit month and two-digit day joined
        // by dots, in the default locale.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd");
        mOrderDate.setText(dt.format(mOrder.getCreated_at()));
        mOrderNo.setText(mOrder.getId());

        return v;
    }

    /**
     * Linear scan of the cached user's orders comparing ids with equals; the first match is
     * returned, and null comes back when none matches or the argument is absent.
     */
    public Order getOrder() {
        String orderId = getArguments().getString("order_id");
        OrderList orders = Preference.getInstance().getCachedUser().getOrders();
        for (Order order: orders) {
            if (order.getId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    @Override
    public void onUpButtonPressed() {
        // Returns to the previous screen by popping the activity's fragment back stack.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.order_information);
    }

    /**
     * Adapter over mOrderedProducts; its position 0 is the first product, because the ListView
     * offsets past the header itself.
     */
    private class OrderAdapter extends BaseAdapter {
        private final Context mContext;
        public OrderAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (mOrderedProducts == null) ? 0 : mOrderedProducts.size();
        }

        @Override
        public OrderProduct getItem(int position) {
            return mOrderedProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires recycled rows and the root of the order_item layout to be an
            // OrderItemView; a new row is inflated only when none is passed in.
            OrderItemView view = (OrderItemView) convertView;
            if (view == null) {
                view = (OrderItemView) View.inflate(mContext, R.layout.order_item, null);
            }

            view.setData(getItem(position));

            return view;
        }
    }
}
