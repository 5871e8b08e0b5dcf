/*
 * Content fragments with a back arrow supply their title and up callback.
 */
package bz.goom.peach.app;

public interface UpButtonFragment {
	public void onUpButtonPressed();
	public String getTitle();
}
