/*
 * Holds one view's animation parameters: translation, scale and pivot, all public and mutable.
 */
package bz.goom.peach.item;

public class MovingInfo {
    public float translateFromX = 1;
    public float translateToX = 1;
    public float translateFromY = 1;
    public float translateToY = 1;
    public float scaleFrom = 1;
    public float scaleTo = 1;
    public float pivotX = 0;
    public float pivotY = 0;
}
