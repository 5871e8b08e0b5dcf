package bz.goom.peach.cart;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY) along a quadratic curve that bends up from the
 * start, instead of a straight line.
 */
public class ArcTranslateAnimation extends Animation {
    private final PointF mStart;
    private final PointF mControl;
    private final PointF mEnd;

    public ArcTranslateAnimation(float fromX, float toX, float fromY, float toY) {
        mStart = new PointF(fromX, fromY);
        mEnd = new PointF(toX, toY);
        // The control point lies above the start at the end's x, so the path arcs upward.
        mControl = new PointF(toX, fromY);
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // Quadratic Bézier over t from 0 to 1. From (0,0) to (100,100), control (100,0): at t=0.5
        // the view is at (75,25), moving sideways first, then turning to the end.
        float u = 1 - t;
        float x = u * u * mStart.x + 2 * u * t * mControl.x + t * t * mEnd.x;
        float y = u * u * mStart.y + 2 * u * t * mControl.y + t * t * mEnd.y;
        transformation.getMatrix().setTranslate(x, y);
    }
}
