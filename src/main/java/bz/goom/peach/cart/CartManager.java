/*
 * Lazily created singleton that holds the latest cart list and drives the action-bar cart badge: a
 * custom action view showing one of seven cart images for a total of 0 through 5 or more, plus a
 * number capped at 99 for larger totals. A Rebound spring gives the badge a single bounce whenever
 * an update asks for animation; createScaleSpring must run before onSpringResume, onSpringPause or
 * any animated update, and setCartActionView before any updateCartCount. It also forwards overlay
 * calls to a CartAnimationDialog supplied through setCartAnimationDialog, and can reload the cart
 * with a caller's SpiceManager.
 */
package bz.goom.peach.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.CartRequest;
import bz.goom.peach.request.model.Cart;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.OrderProductList;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CartManager {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static CartManager instance;
    private CartAnimationDialog mCartAnimation;

    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private Spring mScaleSpring;
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();
    private OrderProductList mCartList;
    private TextView mNumber;
    /**
     * Slots 0 to 5 hold the images for totals 0 to 5; slot 6 is used for any larger total.
     */
    private View[] mCarts = new View[7];
    private SlidingMenu mMenu;
    private View mCartActionView;

    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    /**
     * Sums quantities, not rows: two products with counts 2 and 3 give 5, which selects mCarts[5].
     */
    public int getCount() {
        int count = 0;
        if (mCartList == null) {
            count = 0;
        } else {
            for (int i = 0; i < mCartList.size(); i++) {
                count += mCartList.get(i).getCount();
            }
        }

        return count;
    }

    public void setCartActionView(final LeftAndRightActivity activity, final SlidingMenu menu, MenuItem cart) {
        mMenu = menu;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCartActionView = inflater.inflate(R.layout.cart_actionview, null);
        mCartActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.CART_ACTION_VIEW.toString());
                // The menu is toggled only when verifyUserLogIn returns true.
                if (activity.verifyUserLogIn()) {
                    if (mMenu.isSecondaryMenuShowing()) {
                        mMenu.showContent();
                    } else {
                        mMenu.showSecondaryMenu();
                    }
                }
            }
        });


        mCarts[0] = mCartActionView.findViewById(R.id.zero);
        mCarts[1] = mCartActionView.findViewById(R.id.one);
        mCarts[2] = mCartActionView.findViewById(R.id.two);
        mCarts[3] = mCartActionView.findViewById(R.id.three);
        mCarts[4] = mCartActionView.findViewById(R.id.four);
        mCarts[5] = mCartActionView.findViewById(R.id.five);
        mCarts[6] = mCartActionView.findViewById(R.id.many);
        mNumber = (TextView)mCartActionView.findViewById(R.id.number);

        cart.setActionView(mCartActionView);
        // A newly inflated badge is brought up to date from the known list without a bounce.
        if (mCartList != null) {
            updateCartCount(mCartList, false);
        }
    }

    public void createScaleSpring() {
        mScaleSpring = mSpringSystem.createSpring();
    }

    public void onSpringResume() {
        mScaleSpring.addListener(mSpringListener);
    }

    public void onSpringPause() {
        mScaleSpring.removeListener(mSpringListener);
    }

    private class ExampleSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // Once the spring passes 0.9 on its way to 1 the target flips back to 0, so one
            // setEndValue(1) produces a single out-and-back bounce.
            if (spring.getCurrentValue() > 0.9) {
                mScaleSpring.setEndValue(0);
            }

            // Maps spring values 0..1 onto scale 1..1.2, e.g. 0.5 becomes 1.1.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 1.2);
            mCartActionView.setScaleX(mappedValue);
            mCartActionView.setScaleY(mappedValue);
        }
    }

    public void updateCartCount(OrderProductList cartList, boolean animation) {
        // The stored reference is what getCount, getCart and the single-product updateCartCount
        // later read and modify.
        mCartList = cartList;

        if (animation) {
            doAnimation();
        }

        // Every image and the number are hidden first so exactly one image remains visible after
        // the switch.
        for (View cart : mCarts) {
            cart.setVisibility(View.GONE);
        }
        mNumber.setVisibility(View.GONE);

        switch (getCount()) {
        case 0:
            mCarts[0].setVisibility(View.VISIBLE);
            break;
        case 1:
            mCarts[1].setVisibility(View.VISIBLE);
            break;
        case 2:
            mCarts[2].setVisibility(View.VISIBLE);
            break;
        case 3:
            mCarts[3].setVisibility(View.VISIBLE);
            break;
        case 4:
            mCarts[4].setVisibility(View.VISIBLE);
            break;
        case 5:
            mCarts[5].setVisibility(View.VISIBLE);
            break;
        default:
            mCarts[6].setVisibility(View.VISIBLE);
            mNumber.setVisibility(View.VISIBLE);
            // Totals above 5 show the number, capped at 99: 7 shows "7" and 150 shows "99".
            mNumber.setText((Math.min(99, getCount())) + "");
            break;
        }
    }

    public void doAnimation() {
        // Sends the spring toward 1; ExampleSpringListener reverses it near the top.
        mScaleSpring.setEndValue(1D);
    }

    /**
     * Shows the overlay dialog if one was supplied; without one this does nothing.
     */
    public void attachCartOverlay(Activity activity) {
        if (mCartAnimation != null) {
            mCartAnimation.show();
        }
    }

    public void detachCartOverlay(Activity activity) {
        if (mCartAnimation != null) {
            mCartAnimation.dismiss();
        }
    }

    public void showCartAnimation(int correctedX, int correctedY) {
        if (mCartAnimation != null) {
            int[] pos = new int[2];
            // The badge's window position and size let the dialog center the flying icon on it.
            mCartActionView.getLocationInWindow(pos);
            mCartAnimation.setActionBarCartCoord(pos[0], pos[1], mCartActionView.getWidth(), mCartActionView.getHeight());
            mCartAnimation.show(correctedX, correctedY);
        }
    }

    public void setCartAnimationDialog(CartAnimationDialog cartAnimationDialog) {
        mCartAnimation = cartAnimationDialog;
    }

    public OrderProduct getCart(String product_id) {
        if (mCartList != null) {
            for (int i = 0; i < mCartList.size(); i++) {
                // Returns the first entry with this product id, or null when nothing matches or no
                // list is known yet.
                if (mCartList.get(i).getProduct_id().equals(product_id)) {
                    return mCartList.get(i);
                }
            }
        }

        return null;
    }

    public void updateCartCount(OrderProduct cart, boolean animation) {
        if (mCartList != null) {
            for (int i = 0; i < mCartList.size(); i++) {
                // Matches by getId, not by product id; if nothing matches the list stays as it was
                // but the badge is still redrawn, and with no list nothing happens.
                if (mCartList.get(i).getId().equals(cart.getId())) {
                    mCartList.set(i, cart);
                    break;
                }
            }
            updateCartCount(mCartList, animation);
        }
    }

    private class CartRequestListener implements RequestListener<Cart> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // The toast needs a Context, which only the badge view can give here.
            if (mCartActionView != null) {
                Toast.makeText(mCartActionView.getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestSuccess(Cart result) {
            if (result != null) {
                // A plain reload updates the badge without the bounce.
                updateCartCount(result.getOrder_products(), false);
            }
        }
    }

    /**
     * Runs on the caller's manager, so the request proceeds only while that manager is started.
     */
    public void refresh(SpiceManager spiceManager) {
        spiceManager.execute(new CartRequest(), new CartRequestListener());
    }
}
