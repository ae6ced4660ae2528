/*
 * Text span that swaps the paint's typeface for a font loaded from assets/fonts/<name> and turns
 * on subpixel text. The same change is made when measuring and when drawing, so widths match what
 * is drawn. Loaded typefaces are kept in an LruCache of up to 12 entries shared by all spans,
 * which is separate from FontUtils' cache.
 */
package com.brilalor.audiomanagervault.secretvault.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public final class TypefaceSpan extends MetricAffectingSpan {
    private static LruCache<String, Typeface> cache = new LruCache<>(12);
    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        this.typeface = cache.get(typefaceName);
        if (this.typeface == null) {
            // Reads assets through the application context, and only the resulting typeface is
            // stored in the span.
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
            cache.put(typefaceName, this.typeface);
        }
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Must set the same typeface as updateDrawState; otherwise line widths would be measured with
     * a different font from the one drawn.
     */
    @Override
    public final void updateMeasureState(TextPaint paint) {
        paint.setTypeface(this.typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
