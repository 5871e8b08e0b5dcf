/*
 * Stand-in for the SlidingMenu library, which no registry here serves. It holds the activity's
 * content between a left menu and a right (secondary) menu: showing a menu moves the content
 * aside, tells the open listener, and showing the content again tells the close listener. A
 * horizontal swipe opens or closes a menu where the touch modes allow it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;
    private static final int MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mContent;
    private final int mTouchSlop;
    private final int mMargin;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mTouchModeBehind = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mShowing = SHOWING_CONTENT;

    private OnOpenListener mOpenListener;
    private OnOpenListener mSecondaryOpenListener;
    private OnCloseListener mCloseListener;

    private float mDownX;
    private boolean mSwiping;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        showViews();
    }

    /**
     * Only stores the width and draws no shadow, unlike the library, which uses this width for the
     * shadow it draws beside the content.
     */
    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * Stored but never read, so the menu does not fade, unlike the library, which dims the menu by
     * this degree as it slides.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        mTouchModeBehind = mode;
    }

    /**
     * Inflates the layout as the left menu, with the activity's inflater, so that fragments in it
     * are created.
     */
    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public void setSecondaryMenu(int layoutResId) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
    }

    /**
     * Moves the activity's content view into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slide style is ignored, and the content view is always the one moved, unlike the
        // library, which moves the whole window's decor for its window slide style.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            mContent.addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        mSecondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * True while either menu shows.
     */
    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == SHOWING_SECONDARY;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            show(SHOWING_MENU);
        }
    }

    public void showContent() {
        show(SHOWING_CONTENT);
    }

    public void showSecondaryMenu() {
        show(SHOWING_SECONDARY);
    }

    private void show(int showing) {
        if (showing == SHOWING_SECONDARY && mMode == LEFT) {
            return;
        }
        int was = mShowing;
        mShowing = showing;
        showViews();
        if (showing == was) {
            return;
        }
        if (showing == SHOWING_CONTENT) {
            if (mCloseListener != null) {
                mCloseListener.onClose();
            }
        } else {
            OnOpenListener listener = showing == SHOWING_MENU ? mOpenListener : mSecondaryOpenListener;
            if (listener != null) {
                listener.onOpen();
            }
        }
    }

    private void showViews() {
        mMenu.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : GONE);
        mSecondaryMenu.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : GONE);
        int aside = Math.max(getWidth() - mBehindOffset, 0);
        // The content jumps straight to its new place, unlike the library, which animates the
        // slide.
        mContent.setTranslationX(mShowing == SHOWING_MENU ? aside : mShowing == SHOWING_SECONDARY ? -aside : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showViews();
    }

    /**
     * A touch may start a swipe when the touch mode of the side it lands on lets it: anywhere in
     * full-screen mode, near an edge (or on the visible strip of the content) in margin mode.
     */
    private boolean swipeAllowed(float x) {
        if (mShowing == SHOWING_CONTENT) {
            return mTouchModeAbove == TOUCHMODE_FULLSCREEN
                    || (mTouchModeAbove == TOUCHMODE_MARGIN && (x < mMargin || x > getWidth() - mMargin));
        }
        return mTouchModeBehind == TOUCHMODE_FULLSCREEN
                || (mTouchModeBehind == TOUCHMODE_MARGIN && (mShowing == SHOWING_MENU
                        ? x > getWidth() - mBehindOffset : x < mBehindOffset));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mSwiping = swipeAllowed(mDownX);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mSwiping && Math.abs(event.getX() - mDownX) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwiping) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A swipe that passes the touch slop switches the whole menu in one step, unlike the
            // library, where the content follows the finger and settles open or closed on release.
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop) {
                mSwiping = false;
                if (mShowing != SHOWING_CONTENT) {
                    showContent();
                } else if (dx > 0) {
                    show(SHOWING_MENU);
                } else if (mMode == LEFT_RIGHT) {
                    showSecondaryMenu();
                }
            }
        }
        return true;
    }
}
