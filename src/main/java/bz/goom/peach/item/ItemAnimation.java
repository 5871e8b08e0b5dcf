/*
 * Runs a spring animation that moves a tapped product between its grid cell and an enlarged copy
 * with a detail panel. Spring value 0 means the enlarged copy sits over the cell at the cell's
 * size. Value 1 means it is full size at the origin, with the panel shown. Every spring update,
 * plus the grid's first layout pass, calls render, which maps the current value linearly onto the
 * translation, scale, alpha and visibility of the grid, the copy, its moving children and the
 * panel. handleClick records the tapped cell, works out the scale and child motion, and flips the
 * spring's end value, while show and hide jump to or head for an end state.
 */
package bz.goom.peach.item;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import bz.goom.peach.R;
import bz.goom.peach.request.model.Product;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class ItemAnimation {
    /**
     * Origami tension 120 and friction 20, converted by rebound into its own spring constants.
     */
    private static final SpringConfig ORIGAMI_SPRING_CONFIG =
            SpringConfig.fromOrigamiTensionAndFriction(120, 20);

    private View mPhotoGrid;     // the grid view of all products
    private View mSelectedItem;  // the selected item that become large
    private View mBehindItemView;  // the view of selected item in grid
    private ItemLayout mBehindItemLayout;  // layout of selected item in grid
    private Spring mSpring;      // spring to animate

    private ItemLayout mItemLayout;     // more item layout

    private ItemDetailLayout mMoreInfo;  // more info of product

    /**
     * Subtracted from the cell's top in render, so vertical offsets are measured from below this
     * padding.
     */
    private final int mTopPadding;  // padding top
    /**
     * Despite the name, these hold the cell's left and top edges, not its center.
     */
    private float mViewCenterX;  // center x of selected view in grid
    private float mViewCenterY;  // center y of selected view in grid
    /**
     * Grid cell width divided by the enlarged width. For example, a 360 px cell and a 1080 px
     * target give 0.333.
     */
    private float mPhotoScale;   // the scale factor from the grid item to the large item
    /**
     * Indexed in step with mMovingInfos in render; both arrays are set together in handleClick.
     */
    private View[] mAfters;
    private MovingInfo[] mMovingInfos;
    private Product mSelectedProduct;   // the product selected

    public ItemAnimation(View photoGrid, View selectedItem,  ItemDetailLayout moreInfo,
                         int topPadding) {
        mPhotoGrid = photoGrid;
        mSelectedItem = selectedItem;
        mSelectedItem.setVisibility(View.GONE);  // invisible in beginning
        mMoreInfo = moreInfo;
        mTopPadding = topPadding;
        mItemLayout = (ItemLayout) mSelectedItem.findViewById(R.id.item);
        mItemLayout.setDoRound(false);   // no rounded corner to begin with
        mItemLayout.setDetail(true);     // all elements are visible

        // The spring starts at rest at 0, so the enlarged item begins collapsed, and every step
        // calls render.
        mSpring = SpringSystem.create().createSpring()
                .setSpringConfig(ORIGAMI_SPRING_CONFIG)
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        render();
                    }
                });

        // One-shot listener: it applies the initial state once real sizes exist, then removes
        // itself so later layouts do not re-render.
        mPhotoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        render();
                        removeOnGlobalLayoutListener(mPhotoGrid, this);
                    }
                });
    }

    /**
     * Below API 16 only the older removeGlobalOnLayoutListener name exists, so the call is chosen
     * by SDK level.
     */
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void handleClick(View view, Product data) {
        // Later overwritten by render on every frame from mBehindItemView, with the padding
        // applied.
        mViewCenterX = view.getLeft();
        mViewCenterY = view.getTop();
        // Makes the previously hidden cell visible again before tracking the new one.
        if (mBehindItemView != null)
            mBehindItemView.setVisibility(View.VISIBLE);
        mBehindItemView = view;
        mBehindItemLayout = (ItemLayout) mBehindItemView.findViewById(R.id.item_layout);
        int toWidth = mItemLayout.getWidth();
        // A width of 0 means mItemLayout has not been measured yet.
        if (toWidth == 0) {
            // not laid out yet, fall back to the screen width
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            toWidth = metrics.widthPixels;
        }
        // For example, a 360 px cell against a 1080 px screen gives 0.333, so at spring 0 the
        // enlarged item is drawn at a third of its size.
        mPhotoScale = (float) mBehindItemLayout.getWidth() / toWidth;
        mAfters = mItemLayout.getMovingChildren();
		// Must follow the scale computation, since the moving-child positions are derived from
		// mPhotoScale.
		mMovingInfos = mItemLayout.getMovingInfo(mPhotoScale);

        // use old image for moving effect
        mItemLayout.setProductImage(mBehindItemLayout.getProductImage().getDrawable());
        // Passing false tells ItemLayout not to replace the image that was just copied.
        setData(data, false);

        // Toggles direction: a spring heading to 0 now expands, and one heading to 1 collapses.
        if (mSpring.getEndValue() == 0) {
            mSpring.setEndValue(1);
        } else {
            mSpring.setEndValue(0);
        }
    }

    public void show() {
        // Jumps straight to the expanded state without animating from the grid.
        mSpring.setCurrentValue(1.0);
        mSelectedItem.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return mSelectedItem.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Already collapsing or collapsed: snap to 0 and hide at once. Otherwise animate toward 0,
        // and render hides the item once the value drops below 0.01.
        if (mSpring.getEndValue() == 0) {
            mSpring.setCurrentValue(0.0);
            mSelectedItem.setVisibility(View.GONE);
        } else {
            mSpring.setEndValue(0);
        }
    }

    private void render() {
        double value = mSpring.getCurrentValue();
        // The panel appears, and rounded corners turn off, only in the last 30% of the expansion.
        if (value > 0.7) {
            mMoreInfo.setVisibility(View.VISIBLE);
            mItemLayout.setDoRound(false);
        } else {
            mMoreInfo.setVisibility(View.GONE);
            mItemLayout.setDoRound(true);
        }
        // Values under 0.01 count as collapsed: the copy is hidden and the real grid cell is shown
        // in its place.
        if (value < 0.01) {
            mSelectedItem.setVisibility(View.GONE);
            if (mBehindItemView != null)
                mBehindItemView.setVisibility(View.VISIBLE);
        } else {
            mSelectedItem.setVisibility(View.VISIBLE);
            if (mBehindItemView != null)
                mBehindItemView.setVisibility(View.GONE);
        }
        // animate the detail info
        float barPosition = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
                mMoreInfo.getHeight() / 2, 0);
        mMoreInfo.setTranslationY(barPosition);

        // animate the selected photo
        float selectedPhotoScale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
                mPhotoScale, 1);
        // The spring can overshoot below 0, and this clamp keeps the scale from going negative.
        selectedPhotoScale = Math.max(selectedPhotoScale, 0.f);
        mSelectedItem.setScaleX(selectedPhotoScale);
        mSelectedItem.setScaleY(selectedPhotoScale);
        // Re-read every frame so the start point follows the cell if it moves.
        if (mBehindItemView != null) {
            mViewCenterX = mBehindItemView.getLeft();
            mViewCenterY = mBehindItemView.getTop() - mTopPadding;
        }
        // Linear mapping: value 0 puts the copy at the cell's offset, and value 1 moves it to 0
        // offset.
        float selectedPhotoTranslateX = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
                mViewCenterX, 0);
        float selectedPhotoTranslateY = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
                mViewCenterY, 0);
        mSelectedItem.setTranslationX(selectedPhotoTranslateX);
        mSelectedItem.setTranslationY(selectedPhotoTranslateY);

        // Each child moves and scales between its own from and to values, around its own pivot.
        if (mAfters != null) {
            for (int i = 0; i < mAfters.length; ++i) {
                MovingInfo mi = mMovingInfos[i];
                float translateX = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
						mi.translateFromX, mi.translateToX);
				float translateY = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
						mi.translateFromY, mi.translateToY);
				mAfters[i].setTranslationX(translateX);
				mAfters[i].setTranslationY(translateY);

                float itemScale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
						mi.scaleFrom, mi.scaleTo);
                itemScale = Math.max(itemScale, 0.f);
                mAfters[i].setScaleX(itemScale);
                mAfters[i].setScaleY(itemScale);
    
                mAfters[i].setPivotX(mi.pivotX);
				mAfters[i].setPivotY(mi.pivotY);
            }
        }

        // The grid fades from fully opaque to transparent and shrinks from 1 to 0.95 as the item
        // expands.
        float gridAlpha = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0);
        mPhotoGrid.setAlpha(gridAlpha);
        float gridScale = Math.max((float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0.95), 0.f);
        mPhotoGrid.setScaleX(gridScale);
        mPhotoGrid.setScaleY(gridScale);
    }

    /**
     * updateImage is passed to ItemLayout before setData, so it already applies to this product.
     * Null checks guard both views.
     */
    public void setData(Product data, boolean updateImage) {
        mSelectedProduct = data;
        if (mItemLayout != null) {
            mItemLayout.setUpdateImage(updateImage);
            mItemLayout.setData(data);
        }
        if (mMoreInfo != null)
            mMoreInfo.setProduct(data);
    }

    public Product getSelectedProduct() {
        return mSelectedProduct;
    }
}
