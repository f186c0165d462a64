package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text in a font from assets/fonts/ (e.g. the action bar title in
 * Montserrat.ttf). A missing font falls back to the default typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final String TAG = "TypefaceSpan";

    private final Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        Typeface loaded;
        try {
            loaded = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + typefaceName);
        } catch (RuntimeException e) {
            UtilLog.LOGE(TAG, "Fonte nao encontrada: " + typefaceName, e);
            loaded = Typeface.DEFAULT;
        }
        typeface = loaded;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measure and draw must use the same font, or the width is worked out for a different font
        // than the one drawn.
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // Keeps the paint's other flags and adds subpixel text positioning.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
