/*
 * Gives an EditText the Questrial font from the assets folder on construction. The font is created
 * once and cached in a static field that every instance reuses.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class QuestrialEditTextView extends EditText {
	private static Typeface TF;

	public QuestrialEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QuestrialEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuestrialEditTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		String font = "Questrial-Regular.ttf";

		// Font loading is skipped in the layout editor. Any error while loading leaves the default
		// typeface in place.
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
