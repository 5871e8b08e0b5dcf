/*
 * Plays a one-second fly-to-cart effect in a translucent dialog laid over the screen: an icon
 * starts at a given screen point and travels toward the action-bar cart while it rotates, shrinks
 * and fades. setActionBarCartCoord supplies the target before each run, and the dialog must
 * already have been created (shown once) before show(int, int), because that method uses the views
 * looked up in onCreate. The icon is hidden at the end of every animation and by hide(), so the
 * overlay is otherwise empty.
 */
package bz.goom.peach.cart;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import bz.goom.peach.R;

public class CartAnimationDialog extends Dialog {

    private final Context mContext;
    private View mIcon;
    private View mContainer;
    private int mActionBarCartX;
    private int mActionBarCartY;
    private int mActionBarWidth;
    private int mActionBarHeight;

    public CartAnimationDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        // Not focusable and, on the next line, not touchable: key focus and touches pass through
        // to the window underneath, so the overlay can stay shown without blocking the activity it
        // covers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cart_animation);

        mIcon = findViewById(R.id.buy_icon);
        // The icon stays hidden until show(int, int) starts an animation.
        mIcon.setVisibility(View.GONE);

        mContainer = findViewById(R.id.container);
    }

    public void show() {
        super.show();
        // Displays only the empty overlay; the icon remains gone until an animation is requested.
        mIcon.setVisibility(View.GONE);
    }

    public void show(int fromX, int fromY) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mIcon.getLayoutParams();
        int[] containerPos = new int[2];
        mContainer.getLocationOnScreen(containerPos);

        // The icon is placed by margins inside the container, so screen coordinates become
        // container-relative, e.g. fromX 300 with the container at screen x 20 gives leftMargin
        // 280.
        int marginX = fromX - containerPos[0];
        int marginY = fromY - containerPos[1];
        params.leftMargin = marginX;
        params.topMargin = marginY;
        mIcon.setLayoutParams(params);
        // Measured with UNSPECIFIED so its natural size is known now, before any layout pass, for
        // the centering math below.
        mIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int iconHeight = mIcon.getMeasuredHeight();
        int iconWidth = mIcon.getMeasuredWidth();

        // calculate the actual dest since the cart is not centered
        int padX = (mActionBarWidth - iconWidth) / 2;
        int padY = (mActionBarHeight - iconHeight) / 2;
        // The destination is an offset from the icon's starting point. Example: cart at x 600,
        // container x 20, cart width 96 and icon width 48 give padX 24; with marginX 280, destX =
        // 600 - 20 + 24 - 280 = 324.
        int destX = mActionBarCartX - containerPos[0] + padX - marginX;
        int destY = mActionBarCartY - containerPos[1] + padY - marginY;

        // Passing true makes the children share the set's interpolator, so the
        // DecelerateInterpolator set below applies to all four animations.
        AnimationSet set = new AnimationSet(true);

        // Rotation and the scale below both pivot at 30% of the icon's width and height, the same
        // point.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                        0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
        set.addAnimation(rotateAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_SELF,
                        0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
        set.addAnimation(scaleAnimation);

        // Built with start offsets of 0 and end offsets destX and destY, the deltas computed
        // above.
        Animation translateAnimation = new ArcTranslateAnimation(0, destX, 0, destY);
        set.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(alphaAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Together with setFillAfter(false), hiding here leaves no icon sitting at the
                // cart after the run.
                mIcon.setVisibility(View.GONE);
            }
        });

        set.setDuration(1000);
        set.setFillAfter(false);
        set.setInterpolator(new DecelerateInterpolator());

        mIcon.setVisibility(View.VISIBLE);
        mIcon.startAnimation(set);
    }

    public void hide() {
        mIcon.setVisibility(View.GONE);
    }

    /**
     * Called before show(int, int); CartManager passes the badge's window position and size so the
     * destination can be centered on it.
     */
    public void setActionBarCartCoord(int cartX, int cartY, int width, int height) {
        mActionBarCartX = cartX;
        mActionBarCartY = cartY;
        mActionBarWidth = width;
        mActionBarHeight = height;
    }
}
