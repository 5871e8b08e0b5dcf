package bz.goom.peach.app;

/**
 * Indicate that the fragment has the main cart and search icon on the action
 * bar.
 */
public interface OptionsMenu {

}
