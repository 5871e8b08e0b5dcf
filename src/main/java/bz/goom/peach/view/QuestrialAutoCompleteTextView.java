/*
 * Gives the InstantAutoComplete view the Questrial font from the app's assets, whichever
 * constructor is used. The typeface is loaded once into a static field that all instances share.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class QuestrialAutoCompleteTextView extends InstantAutoComplete {
	private static Typeface TF;

	public QuestrialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QuestrialAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuestrialAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		String font = "Questrial-Regular.ttf";

		// Font loading is skipped in the layout editor preview. A failed load is swallowed, so the
		// view keeps its default typeface.
		if (!isInEditMode()) {
			try {
				if (TF == null) {
					TF = Typeface.createFromAsset(getContext().getAssets(), font);
				}

				setTypeface(TF);

			} catch (Exception e) {
			}

		}
	}
}
