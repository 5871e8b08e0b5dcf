/*
 * Span that puts a font loaded from the app's assets on the paint, both for measuring and for
 * drawing. Loaded fonts are kept in a process-wide map keyed by asset file name.
 */
package bz.goom.peach.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Draws its text in a font file from the app's assets; each font is loaded once.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /**
     * Shared by every span, so a second span for the same file reuses the typeface already loaded.
     */
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontFile) {
        Typeface typeface = sTypefaces.get(fontFile);
        if (typeface == null) {
            // The application context's assets are used, so any context passed in gives the same
            // typeface.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontFile);
            sTypefaces.put(fontFile, typeface);
        }
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }
}
