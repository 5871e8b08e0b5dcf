/*
 * Applies the cached Questrial asset font to a TextView. It offers only the constructor used when
 * the view is inflated from XML.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class QuestrialTextView extends TextView {
	private static Typeface TF;

	public QuestrialTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Both parameters are ignored. The font is loaded through getContext(), and any failure leaves
	 * the default typeface.
	 */
	public void init(Context context, AttributeSet attrs) {
		String face = "Questrial-Regular.ttf";

		if (!isInEditMode()) {
			try {
				if (TF == null) {
					TF = Typeface.createFromAsset(getContext().getAssets(), face);
				}

				setTypeface(TF);

			} catch (Exception e) {
			}

		}
	}
}
