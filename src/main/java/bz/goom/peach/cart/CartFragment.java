/*
 * Shows the server-side cart as a list with shipping and total rows appended as footers and a
 * checkout button below. The cart is fetched with a RoboSpice CartRequest when the activity is
 * created and again after each quantity change or removal; every non-null response fills the
 * adapter, updates both footers and hands the product list to the CartManager singleton so the
 * action-bar badge matches. Row controls send update or delete requests through the same
 * spiceManager, which runs between onResume and onPause. Tapping a product image or checkout
 * replaces the screen content through LeftAndRightActivity.switchContent.
 */
package bz.goom.peach.cart;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.item.ProductFragment;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.orders.OrderFragment;
import bz.goom.peach.request.CartDeleteRequest;
import bz.goom.peach.request.CartRequest;
import bz.goom.peach.request.CartUpdateRequest;
import bz.goom.peach.request.model.Cart;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.OrderProductList;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class CartFragment extends Fragment {

    private ListView mList;
    private CartAdapter mAdapter;
    private TextView mCartTotalText;
    private TextView mShippingText;
    private View mEmpty;
    /**
     * One request manager per fragment, bound to the Jackson/Spring service; onResume starts it
     * and onPause stops it.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cart_list, null);
        View checkout = root.findViewById(R.id.checkout);
        mList = (ListView)root.findViewById(R.id.list);
        mEmpty = root.findViewById(R.id.empty);
        // The placeholder shows while the adapter has no rows, which includes the time before the
        // first response arrives.
        mList.setEmptyView(mEmpty);

        View v = inflater.inflate(R.layout.cart_total, null);
        mCartTotalText = (TextView)v.findViewById(R.id.total);

        View s = inflater.inflate(R.layout.shipping_cost, null);
        mShippingText = (TextView)s.findViewById(R.id.shipping);

        // The shipping footer is added first, so it sits above the total.
        mList.addFooterView(s);
        mList.addFooterView(v);

        checkout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.CART_CHECKOUT.toString());
                // Counts product rows, not quantities; with no rows checkout is refused and a hint
                // is shown instead.
                if (mAdapter.getCount() != 0) {
                    ((LeftAndRightActivity)getActivity()).switchContent(new OrderFragment());
                } else {
                    Toast.makeText(getActivity(), R.string.put_some_item, Toast.LENGTH_LONG).show();
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new CartAdapter(getActivity());
        mList.setAdapter(mAdapter);
        spiceManager.execute(new CartRequest(), new CartRequestListener());
    }

    public void refresh() {
        spiceManager.execute(new CartRequest(), new CartRequestListener());
        // Redraws the current data right away; fresh data arrives later through
        // CartRequestListener, which notifies again.
        mAdapter.notifyDataSetChanged();
    }

    private class CartRequestListener implements RequestListener<Cart> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Cart result) {
            if (result != null) {
                // After any non-null response the placeholder is removed, so an empty cart shows
                // the list with only its two footers instead of the empty view.
                mEmpty.setVisibility(View.GONE);
                mList.setEmptyView(null);
                mAdapter.setData(result.getOrder_products());
                mAdapter.notifyDataSetChanged();
                updateTotal(result);

                // false: a plain reload syncs the badge without the bounce.
                CartManager.getInstance().updateCartCount(result.getOrder_products(), false);
            }
        }
    }

    private void updateTotal(Cart orderProducts) {
        mCartTotalText.setText(orderProducts.getTotal_cost_string());
        mShippingText.setText(orderProducts.getShipping_cost_string());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests executed while the manager is stopped wait until it starts; it is started in
        // onResume and stopped in onPause.
        spiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }

    /**
     * Rows come from an OrderProductList; a null list means zero rows. setData keeps the given
     * reference, which the remove handler below edits in place.
     */
    public class CartAdapter extends BaseAdapter {

        private final Context mContext;
        private OrderProductList mCartList;

        public CartAdapter(Context context) {
            mContext = context;
        }

        public void setData(OrderProductList c) {
            mCartList = c;
        }

        @Override
        public int getCount() {
            return (mCartList == null) ? 0 : mCartList.size();
        }

        @Override
        public OrderProduct getItem(int position) {
            return (mCartList == null) ? null : mCartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, not a product or order id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may have shown another position, so every call looks up its subviews
            // and attaches new listeners for this position's product.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.cart_item, null);
            }

            final ImageView image = (ImageView)view.findViewById(R.id.item_image);
            final TextView itemTitle = (TextView)view.findViewById(R.id.item_title);
            final TextView price = (TextView)view.findViewById(R.id.price);
            final TextView count = (TextView)view.findViewById(R.id.count);
            final View quantity = view.findViewById(R.id.quantity);
            final View remove = view.findViewById(R.id.remove);

            // getView is asked only for positions below getCount, so the list is non-null here.
            final OrderProduct cart = getItem(position);
            Picasso.with(mContext).load(cart.getImage()).into(image);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.CART_IMAGE.toString());
                    ProductFragment p = new ProductFragment();
                    Bundle b = new Bundle();
                    b.putString("product_id", cart.getProduct_id());
                    p.setArguments(b);

                    ((LeftAndRightActivity)mContext).switchContent(p);
                }
            });

            itemTitle.setText(cart.getTitle());
            price.setText(cart.getPrice_total_string());
            count.setText(cart.getCount() + "");

            quantity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.CART_QUANTITY.toString());

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setItems(R.array.quantity_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            FlurryAgent.logEvent(ClickEvent.CART_QUANTITY_DIALOG_NUMBER.toString());
                            // which is the zero-based index of the picked entry in quantity_items,
                            // so index 2 sets the count to 3.
                            final int newCount = which + 1;
                            // The count is written onto the shared OrderProduct first, so the
                            // update request carries the new value.
                            cart.setCount(newCount);
                            CartUpdateRequest cartRequest = new CartUpdateRequest(cart);
                            spiceManager.execute(cartRequest, new RequestListener<OrderProduct>() {

                                @Override
                                public void onRequestFailure(SpiceException e) {
                                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRequestSuccess(OrderProduct result) {
                                    count.setText(newCount + "");
                                    mAdapter.notifyDataSetChanged();
                                    // CartManager replaces its entry with the same id and bounces
                                    // the badge; refresh then reloads totals and shipping from the
                                    // server.
                                    CartManager.getInstance().updateCartCount(result, true);
                                    refresh();
                                }
                            });
                        }
                    });
                    builder.show();
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.CART_REMOVE.toString());
                    CartDeleteRequest cartRequest = new CartDeleteRequest(cart);

                    // With the empty view detached up front, removing the last item leaves the
                    // list with its footers visible rather than switching to the placeholder.
                    mEmpty.setVisibility(View.GONE);
                    mList.setEmptyView(null);

                    spiceManager.execute(cartRequest, new RequestListener<OrderProduct>() {

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onRequestSuccess(OrderProduct removed) {
                            // Drops the returned product from the adapter's list so its row
                            // disappears before the reload completes.
                            mCartList.remove(removed);
                            mAdapter.notifyDataSetChanged();

                            // CartManager gets this same list instance, so both hold one list; the
                            // badge recounts and bounces.
                            CartManager.getInstance().updateCartCount(mCartList, true);
                            refresh();
                        }
                    });
                }
            });

            return view;
        }
    }
}
