/*
 * Fills the child views of an already inflated order line from an OrderProduct, so the layout must
 * hold children with the ids image, title, price and count.
 */
package bz.goom.peach.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.request.model.OrderProduct;

import com.squareup.picasso.Picasso;

/**
 * One line of an order: image, title, price and count.
 */
public class OrderItemView extends LinearLayout {

    public OrderItemView(Context context) {
        super(context);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(OrderProduct product) {
        // Children are looked up on every call, and the image loads asynchronously through
        // Picasso. A count of 2 is shown as "x 2".
        Picasso.with(getContext()).load(product.getImage()).into((ImageView) findViewById(R.id.image));
        ((TextView) findViewById(R.id.title)).setText(product.getTitle());
        ((TextView) findViewById(R.id.price)).setText(product.getPrice_total_string());
        ((TextView) findViewById(R.id.count)).setText("x " + product.getCount());
    }
}
