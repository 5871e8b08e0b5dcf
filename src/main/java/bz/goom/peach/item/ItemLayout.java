/*
 * A product card that shows one product's image, title, price, up to three avatars of users who
 * liked it, a like toggle and a cart button. On attach it starts its own SpiceManager and
 * registers with ProductManager, and on detach it undoes both, so it gets request answers and
 * list-change callbacks only while on screen. setData fills the views from a Product and reads the
 * detail and updateImage flags, so callers set those first. A like or unlike answer is written
 * into the product, stored in ProductManager and broadcast, and onProductsChange then redraws
 * every attached card for that product, this one included. getMovingChildren and getMovingInfo
 * return two arrays that pair four children with their animation parameters by index.
 */
package bz.goom.peach.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.cart.CartManager;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.request.CartAddRequest;
import bz.goom.peach.request.CartUpdateRequest;
import bz.goom.peach.request.LikeRequest;
import bz.goom.peach.request.UnLikeRequest;
import bz.goom.peach.request.model.Cart;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;
import bz.goom.peach.request.model.UserList;
import bz.goom.peach.search.SearchManager;
import bz.goom.peach.view.FlipImageView;

import com.facebook.rebound.ui.Util;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class ItemLayout extends RelativeLayout implements ProductsChangeListener {

    private ImageView mProductImage;
    /**
     * Three avatar slots, filled in order by showUsers from the product's liked-user list.
     */
    private ImageView[] mProfiles;
    private View mFriends;
    private int mRadius;
    private FlipImageView mLike;
    private TextView mTitle;
    private TextView mPrice;
    private View mCart;

    private Product mProduct;
    /**
     * When true, setData switches the title and price to the larger sp sizes below.
     */
    private boolean detail;
    private static final float DETAIL_TITLE_TEXT_SIZE = 22;
    private static final float DETAIL_PRICE_TEXT_SIZE = 20;
    /**
     * Gates the Picasso load in setData; it is false by default, so the image is left as set
     * through setProductImage unless a caller turns it on.
     */
    private boolean updateImage;

    /**
     * Bound to the window lifecycle: started in onAttachedToWindow and asked to stop in
     * onDetachedFromWindow.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * One parameter set per moving child, refilled on each getMovingInfo call; fields that
     * calcMovingInfo does not set keep the defaults in MovingInfo.
     */
    private MovingInfo mTitleMovingInfo = new MovingInfo();
    private MovingInfo mPriceMovingInfo = new MovingInfo();
    private MovingInfo mFriendsMovingInfo = new MovingInfo();
    private MovingInfo mCartMovingInfo = new MovingInfo();

    /**
     * Parallel to mMovingChildren: index 0 title, 1 price, 2 friends, 3 cart.
     */
    private MovingInfo[] mMovingInfo;
    private View[] mMovingChildren;

    private float mPhotoScale;

    public ItemLayout(Context context) {
        super(context);
        // Sized to match the three avatar views looked up in onFinishInflate.
        mProfiles = new ImageView[3];
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProfiles = new ImageView[3];
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProfiles = new ImageView[3];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started before any click can run a request through this manager.
        spiceManager.start(getContext());

        ProductManager.getInstance().addProductsChangeListener(this);

    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        spiceManager.shouldStop();

        // Without this the shared ProductManager would keep calling a detached view.
        ProductManager.getInstance().removeProductsChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the views are not looked up, so every view field stays null.
        if (isInEditMode()) return;

        mRadius = getResources().getDimensionPixelSize(R.dimen.item_radius);
        mProductImage = (ImageView) findViewById(R.id.product_image);
        mFriends = findViewById(R.id.friends);
        mTitle = (TextView) findViewById(R.id.title);
        mPrice = (TextView) findViewById(R.id.price);
        mCart = findViewById(R.id.cart);

        mCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ITEM_CART_BUTTON.toString());
                // The view must sit in a LeftAndRightActivity for this cast to hold; when the
                // login check fails the click only logs the event.
                if (((LeftAndRightActivity) getContext()).verifyUserLogIn()) {

                    int[] viewLocation = new int[2];
                    // Screen coordinates of the tapped button become the start point of the cart
                    // animation.
                    v.getLocationOnScreen(viewLocation);
                    CartManager.getInstance().showCartAnimation(viewLocation[0], viewLocation[1]);

                    SearchManager.getInstance().hide();

                    // An existing cart line is sent as an update with count + 1; otherwise a new
                    // line is added. The local count is raised before the server answers and is
                    // rolled back on failure.
                    OrderProduct orderProduct = CartManager.getInstance().getCart(mProduct.getId());

                    if (orderProduct == null) {
                        CartAddRequest request = new CartAddRequest(mProduct.getId());
                        spiceManager.execute(request, new CartAddRequestListener());
                    } else {
                        orderProduct.setCount(orderProduct.getCount() + 1);
                        CartUpdateRequest request = new CartUpdateRequest(orderProduct);
                        spiceManager.execute(request, new CartUpdateRequestListener(orderProduct));
                    }
                }
            }
        });

        // This order must match the array built in calcMovingInfo.
        mMovingChildren = new View[] {mTitle, mPrice, mFriends, mCart};

        mLike = (FlipImageView) findViewById(R.id.like);

        mLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ITEM_LIKE_BUTTON.toString());
                // The && stops before verifyUserInfo when the user is not logged in, so the
                // profile page only opens for logged-in users.
                if (((LeftAndRightActivity) getContext()).verifyUserLogIn() && verifyUserInfo()) {

                    // The icon is flipped at once, before the server answers; on success the
                    // returned user list is stored and onProductsChange sets the icon from it.
                    if (mLike.isFlipped()) {
                        UnLikeRequest request = new UnLikeRequest(Preference.getInstance().getUserId(), mProduct.getId());
                        spiceManager.execute(request, new UnLikeRequestListener());
                        mLike.setFlipped(false);
                    } else {
                        LikeRequest request = new LikeRequest(Preference.getInstance().getUserId(), mProduct.getId());
                        spiceManager.execute(request, new LikeRequestListener());
                        mLike.setFlipped(true);
                    }
                }
            }
        });

        // Each slot gets its view here, so showUsers can index all three.
        mProfiles[0] = (ImageView) findViewById(R.id.profile1);
        mProfiles[1] = (ImageView) findViewById(R.id.profile2);
        mProfiles[2] = (ImageView) findViewById(R.id.profile3);
    }

    /**
     * With no profile image set, this opens the user's own page at the account tab, shows a hint
     * and returns false.
     */
    private boolean verifyUserInfo() {
        if (Preference.getInstance().getUserImageURL() == null) {

            // The user's own id plus the account tab index open their profile page at that tab.
            Intent intent = new Intent(getContext(), LeftAndRightActivity.class);
            intent.putExtra("user_id", Preference.getInstance().getUserId());
            intent.putExtra("selected_index", ProfileFragment.ACCOUNT_TAB);
            getContext().startActivity(intent);

            Toast.makeText(getContext(), R.string.please_set_profiles_first, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * mProductImage is null before inflation finishes or in edit mode, so the call then does
     * nothing.
     */
    public void setDoRound(boolean doRound) {
        if (mProductImage != null) {
            if (doRound) {
                mProductImage.setBackgroundResource(R.drawable.white_round_rectangle);
            } else {
                mProductImage.setBackgroundResource(R.drawable.white_rectangle);
            }
        }
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public void setUpdateImage(boolean updateImage) {
        this.updateImage = updateImage;
    }

    /**
     * Looks up the stored copy by id, so a product missing from the list leaves the card as it is.
     * setData already redraws avatars and the like icon without animation; the two calls after it
     * repeat that with animation for the icon.
     */
    @Override
    public void onProductsChange(ProductList products) {

        if (mProduct != null) {
            Product product = ProductManager.getInstance().getProduct(mProduct.getId());
            if (product != null) {
                setData(product);
                showUsers(product.getUsers());
                showLiked(product.getUsers(), Preference.getInstance().getUserId(), true);
            }
        }
    }

    /**
     * Example: photoScale 2 gives friends and cart a scaleFrom of 0.5, the inverse of the photo's
     * scale; title and price start at 0.9. Pivots and x offsets are given in dp and turned into
     * pixels.
     */
    private void calcMovingInfo(float photoScale) {
        mPhotoScale = photoScale;
        mFriendsMovingInfo.scaleFrom = 1/mPhotoScale;
        mCartMovingInfo.scaleFrom = 1/mPhotoScale;
        mTitleMovingInfo.scaleFrom = 0.9f;
        mPriceMovingInfo.scaleFrom = 0.9f;
        mFriendsMovingInfo.pivotX = 0;
        mFriendsMovingInfo.pivotY = Util.dpToPx(85, getResources());
        mCartMovingInfo.pivotX = Util.dpToPx(70, getResources());
        mPriceMovingInfo.pivotY = Util.dpToPx(-50, getResources());
        mFriendsMovingInfo.translateToX = Util.dpToPx(-6, getResources());
        mTitleMovingInfo.translateToX = Util.dpToPx(-6, getResources());
        mPriceMovingInfo.translateToX = Util.dpToPx(-6, getResources());

        // A new array is built on each call, but it holds the same four objects each time.
        mMovingInfo = new MovingInfo[]{mTitleMovingInfo, mPriceMovingInfo, mFriendsMovingInfo, mCartMovingInfo};

    }

    /**
     * Needs onFinishInflate to have run, since title, price and like views are used directly, and
     * the product's user list must be present for showUsers and showLiked.
     */
    public void setData(Product product) {

        mProduct = product;

        // The image is fetched only when updateImage is on and the product has an image.
        if (mProductImage != null && product.getImage() != null && updateImage) {
            Picasso.with(getContext()).load(product.getImage()).into(mProductImage);
        }

        if (detail) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, DETAIL_TITLE_TEXT_SIZE);
            mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, DETAIL_PRICE_TEXT_SIZE);
        }

        mTitle.setText(product.getTitle());
        mPrice.setText(product.getPrice_amount_string());

        showUsers(mProduct.getUsers());

        // The first bind sets the like icon without animation.
        showLiked(mProduct.getUsers(), Preference.getInstance().getUserId(), false);
    }

    public ImageView getProductImage() {
        return mProductImage;
    }

    public void setProductImage(Drawable drawable) {
        mProductImage.setImageDrawable(drawable);
    }

    /**
     * Liked is true when any user id equals userId; the loop scans the whole list. Example: users
     * with ids a and b and userId b gives liked true.
     */
    private void showLiked(UserList users, String userId, boolean animated) {

        boolean liked = false;

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId().equals(userId)) {
                liked = true;
            }
        }

        mLike.setFlipped(liked, animated);
    }

    private void showUsers(UserList users) {

        // Example: one user shows slot 0 and hides slots 1 and 2 with GONE; users past the third
        // are not shown. Each shown slot gets a new click listener for its user.
        for (int i = 0; i < mProfiles.length; i++) {
            if (i < users.size()) {
                mProfiles[i].setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(users.get(i).getImage()).into(mProfiles[i]);
                mProfiles[i].setOnClickListener(new UserClickListener(users.get(i).getId()));
            } else {
                mProfiles[i].setVisibility(View.GONE);
            }
        }
    }

    private class UnLikeRequestListener implements com.octo.android.robospice.request.listener.RequestListener<UserList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // Only a toast; the icon keeps the state it was flipped to on click.
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(UserList users) {
            // The answer is the product's new liked-user list; storing and broadcasting it redraws
            // every attached card for this product.
            mProduct.setUsers(users);
            ProductManager.getInstance().setProduct(mProduct);
            ProductManager.getInstance().notifyProductsChange();
        }
    }

    private class LikeRequestListener implements com.octo.android.robospice.request.listener.RequestListener<UserList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(UserList users) {

            mProduct.setUsers(users);
            ProductManager.getInstance().setProduct(mProduct);
            ProductManager.getInstance().notifyProductsChange();
        }
    }

    private class UserClickListener implements OnClickListener {
        /**
         * Id of the user whose profile opens when this avatar is tapped.
         */
        private final String userId;

        public UserClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {

            FlurryAgent.logEvent(ClickEvent.ITEM_LIKED_USER.toString());
            if (((LeftAndRightActivity) getContext()).verifyUserLogIn()) {

                Intent intent = new Intent(getContext(), LeftAndRightActivity.class);
                intent.putExtra("user_id", userId);
                // With SINGLE_TOP a LeftAndRightActivity already at the top of the task gets the
                // intent instead of a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
            }
        }
    }

    private class CartUpdateRequestListener implements com.octo.android.robospice.request.listener.RequestListener<OrderProduct> {
        /**
         * The same object whose count the click raised, so a failure can lower it again.
         */
        private final OrderProduct mOrderProduct;

        CartUpdateRequestListener(OrderProduct orderProduct) {
            mOrderProduct = orderProduct;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            // Undoes the +1 made before the request.
            mOrderProduct.setCount(mOrderProduct.getCount() - 1);
        }

        @Override
        public void onRequestSuccess(OrderProduct orderProduct) {

            // The updated cart line from the server goes to CartManager.
            CartManager.getInstance().updateCartCount(orderProduct, true);
        }
    }

    private class CartAddRequestListener implements com.octo.android.robospice.request.listener.RequestListener<Cart> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Cart cart) {

            // Adding returns the whole cart, and its order products go to CartManager.
            CartManager.getInstance().updateCartCount(cart.getOrder_products(), true);
        }
    }

    public View[] getMovingChildren() {
        // Null until onFinishInflate has run.
        return mMovingChildren;
    }

    /**
     * Recomputes the parameters for this photoScale on each call; entry i goes with
     * getMovingChildren()[i].
     */
    public MovingInfo[] getMovingInfo(float photoScale) {
        calcMovingInfo(photoScale);
        return mMovingInfo;
    }


}
