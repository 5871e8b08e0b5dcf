/*
 * Runs the chat's open and close transition from one Rebound spring whose value goes from 0
 * (closed) to 1 (open). expand and hide only set the spring's target. Each spring update calls
 * render, which maps the current value onto the bubble's vertical offset, the dialog's scale and
 * offset, and the background's alpha and visibility. render also runs once after the parent's
 * first layout, so the starting state uses real view sizes.
 */
package bz.goom.peach.chat;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import bz.goom.peach.R;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;

public class ChatAnimation {

    private View mDialog;
    private View mBackground;
    private Spring mSpring;
    private View mBubble;
    private float mViewCenterX;
    private float mViewCenterY;
    private int mHeight;
    private final int mBubbleBottomMargin;
    private final int mBubbleRightMargin;
    private static final SpringConfig ORIGAMI_SPRING_CONFIG =
            SpringConfig.fromOrigamiTensionAndFriction(40,
                    9);

    /**
     * @param parentView     view whose first layout triggers the initial render
     * @param backgroundView dimmed background behind the dialog
     * @param centerView     chat bubble
     * @param content        chat dialog
     */
    public ChatAnimation(View parentView, View backgroundView, View centerView, View content, Context context) {
        mBackground = backgroundView;
        mBubble = centerView;
        mDialog = content;

        // Because the listener ties every value change to render, expand and hide only need to
        // move the target.
        mSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(ORIGAMI_SPRING_CONFIG)
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        render();
                    }
                });

        final ViewTreeObserver observer = parentView.getViewTreeObserver();
        // Runs render once after layout has given the dialog a width and height, since before that
        // getWidth and getHeight return 0 and the collapsed offsets would be zero. The listener
        // then removes itself so later layouts do not re-render.
        observer.addOnGlobalLayoutListener(new
                                                   ViewTreeObserver.OnGlobalLayoutListener() {
                                                       @Override
                                                       public void onGlobalLayout() {
                                                           render();
                                                           removeOnGlobalLayoutListener(mBackground, this);
                                                       }
                                                   });
        mBubbleBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bubble_bottom_margin);
        mBubbleRightMargin = context.getResources().getDimensionPixelSize(R.dimen.bubble_right_margin);

        // This call must come after the margin lookups because it reads mBubbleBottomMargin.
        calcBubbleBottomPosition( context );
    }

    /**
     * Remove the on global layout listener compatible
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the older, differently named removeGlobalOnLayoutListener exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void calcBubbleBottomPosition(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Example: a 1920-pixel display with a 48-pixel bottom margin gives the bubble a starting
        // offset of 1872.
        mHeight = display.getHeight();
        mViewCenterX = mBubble.getLeft();
        mViewCenterY = mHeight - mBubbleBottomMargin;
    }

    public boolean isShowing() {
        // Compares the target rather than the current value, so this is true from the moment
        // expand is called, even mid-animation.
        return mSpring.getEndValue() == 1;
    }

    public void render() {

        double mSpringValue = mSpring.getCurrentValue();
        // Only an exact 0 hides the dialog and background; while the value is moving they stay
        // visible.
        if (mSpringValue == 0) {
            mDialog.setVisibility(View.GONE);
            mBackground.setVisibility(View.GONE);
        } else {
            mDialog.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
        }

        // During the first half the bubble moves up from the bottom of the
        // screen while the dialog stays collapsed.
        if (mSpringValue < 0.5) {
            // Maps 0 to mViewCenterY and 0.5 to 0; with mViewCenterY at 1872, a value of 0.25
            // gives 936.
            float y = (float) SpringUtil.mapValueFromRangeToRange(
                    mSpringValue, 0, 0.5, mViewCenterY, 0);
            ViewHelper.setTranslationY(mBubble, y);

            ViewHelper.setScaleX(mDialog, 0);
            ViewHelper.setScaleY(mDialog, 0);
            // Parks the collapsed dialog near the bubble: a 600-wide dialog with a 40-pixel right
            // margin sits 260 to the right and half its height up. The halving uses integer
            // division.
            ViewHelper.setTranslationX(mDialog, (mDialog.getWidth() / 2 - mBubbleRightMargin));
            ViewHelper.setTranslationY(mDialog, -mDialog.getHeight() / 2 );
        } else {
            ViewHelper.setTranslationY(mBubble, 0);
            // During the second half the bubble stays in place while the dialog
            // grows and moves to its resting position.
            float selectedPhotoScale = (float) Math.max(SpringUtil.mapValueFromRangeToRange(
                    mSpringValue, 0.5, 1, 0, 1), 0);
            ViewHelper.setScaleX(mDialog, selectedPhotoScale);
            ViewHelper.setScaleY(mDialog, selectedPhotoScale);

            // Both offsets shrink linearly to 0 as the value goes from 0.5 to 1, so the dialog
            // grows out of its collapsed corner into place.
            float selectedPhotoTranslateX = (float) SpringUtil.mapValueFromRangeToRange(
                    mSpringValue, 0.5, 1, ( mDialog.getWidth() / 2 - mBubbleRightMargin ), 0);
            float selectedPhotoTranslateY = (float) SpringUtil.mapValueFromRangeToRange(
                    mSpringValue, 0.5, 1, -mDialog.getHeight() / 2, 0);
            ViewHelper.setTranslationX(mDialog, selectedPhotoTranslateX);
            ViewHelper.setTranslationY(mDialog, selectedPhotoTranslateY);
        }

        // Background alpha reaches 0.7 when fully open; at a value of 0.5 it is 0.35.
        float bgAlpha = (float) SpringUtil.mapValueFromRangeToRange(
                mSpringValue, 0, 1, 0, 0.7);
        ViewHelper.setAlpha(mBackground, bgAlpha);
    }

    public void expand() {
        mSpring.setEndValue(1);
    }

    public void hide() {
        mSpring.setEndValue(0);
    }
}
