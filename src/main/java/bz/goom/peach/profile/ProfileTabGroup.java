/*
 * Row of three text tabs (loved, orders, account) that highlights one tab and reports taps.
 * onFinishInflate wraps the three label views in Tab objects by position. Each tap logs a Flurry
 * event for its position and calls selectTab, which restyles all tabs through setTab and then
 * notifies the optional listener.
 */
package bz.goom.peach.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.logging.ClickEvent;

import com.flurry.android.FlurryAgent;

public class ProfileTabGroup extends LinearLayout {

    /**
     * Fixed at three slots, filled by index in onFinishInflate; setTab needs all three to be
     * filled.
     */
    private Tab[] tabs = new Tab[3];
    /**
     * Last position passed to setTab; it is stored even when it matches no tab.
     */
    private int mFocusedIndex;
    private OnProfileTabChangeListener mListener;

    public ProfileTabGroup(Context context) {
        super(context);
    }

    public ProfileTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProfileTabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs[0] = new Tab((TextView) findViewById(R.id.peach_loved),0);
        tabs[1] = new Tab((TextView) findViewById(R.id.orders),1);
        tabs[2] = new Tab((TextView) findViewById(R.id.account),2);
    }

    public void setProfileTabChangListener(OnProfileTabChangeListener listener) {
        mListener = listener;
    }

    /**
     * Restyles the tabs without notifying the listener. Only the tab at the given position is
     * focused and the others are normal; for example, setTab(1) focuses orders and resets loved
     * and account. A position outside 0..2 leaves all three normal.
     */
    public void setTab(int position) {
        mFocusedIndex = position;
        for (int i = 0; i < tabs.length; i++) {
            if (i != position) {
                tabs[i].normal();
            } else {
                tabs[i].focus();
            }
        }
    }

    /**
     * Does the same as setTab but also notifies the listener if one is set; tab taps use this
     * path.
     */
    public void selectTab(int position) {
        setTab(position);
        if (mListener != null) {
            mListener.onTabChange(position);
        }
    }

    public int getFocusedIndex() {
        return mFocusedIndex;
    }

    private class Tab {
        TextView labelView;
        int position;
        public Tab(TextView labelView, int position) {
            this.labelView = labelView;
            this.position = position;
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (Tab.this.position) {
                        case 0:
                            FlurryAgent.logEvent(ClickEvent.PROFILE_TAB_LOVED.toString());
                            break;
                        case 1:
                            FlurryAgent.logEvent(ClickEvent.PROFILE_TAB_ORDERS.toString());
                            break;
                        case 2:
                            FlurryAgent.logEvent(ClickEvent.PROFILE_TAB_ACCOUNT.toString());
                            break;
                    }
                    selectTab(Tab.this.position);
                }
            });
        }

        /**
         * Focused style uses the checkout background colour with white text; normal() restores a
         * white background with black text.
         */
        private void focus() {
            labelView.setBackgroundColor(getResources().getColor(R.color.checkout_background));
            labelView.setTextColor(getResources().getColor(android.R.color.white));
        }

        private void normal() {
            labelView.setBackgroundColor(getResources().getColor(android.R.color.white));
            labelView.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    public interface OnProfileTabChangeListener {
        void onTabChange(int position);
    }
}
