/*
 * Shows an image whose selected state follows a flipped flag, so a state-list drawable can change
 * with it. A change of the flag can also play a short scale animation that mirrors the image and
 * turns it back.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Two-sided image, such as the like heart: flipped shows its selected state. A flip can turn the
 * image over on its vertical axis.
 */
public class FlipImageView extends ImageView {
    private static final int FLIP_DURATION = 300;

    private boolean mFlipped;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isFlipped() {
        return mFlipped;
    }

    public void setFlipped(boolean flipped) {
        setFlipped(flipped, true);
    }

    public void setFlipped(boolean flipped, boolean animated) {
        // The old value is compared before it is stored, so the animation plays only on a real
        // change; setSelected still runs on every call.
        boolean changed = flipped != mFlipped;
        mFlipped = flipped;
        setSelected(flipped);
        if (animated && changed) {
            // X scale runs from -1, a mirror image, back to 1 around the centre, which looks like
            // a turn on the vertical axis. Width and height are read now, so a view not yet laid
            // out pivots at 0,0.
            ScaleAnimation flip = new ScaleAnimation(-1f, 1f, 1f, 1f, getWidth() / 2f, getHeight() / 2f);
            flip.setDuration(FLIP_DURATION);
            startAnimation(flip);
        }
    }
}
