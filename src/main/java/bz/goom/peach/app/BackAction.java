package bz.goom.peach.app;

/**
 * Fragments that handle the Back key themselves before the activity does.
 */
public interface BackAction {
    /**
     * Returns true when the fragment consumed the Back press.
     */
    public boolean handleBackAction();
}
