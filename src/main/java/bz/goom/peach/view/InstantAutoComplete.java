/*
 * Auto-complete text box whose suggestion list opens after one typed character instead of the
 * widget's default count.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete box that suggests from the first typed character.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context) {
        super(context);
        // The threshold is set in every constructor, so it is one whichever constructor builds the
        // view.
        setThreshold(1);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setThreshold(1);
    }
}
