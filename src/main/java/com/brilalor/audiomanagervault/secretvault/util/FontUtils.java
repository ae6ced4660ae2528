/*
 * Loads fonts from assets/fonts, caching one Typeface per file name, and applies them.
 * installFontFactory hooks an activity's LayoutInflater so that each inflated TextView, including
 * subclasses, gets a font that applyFont picks from its current style. createView builds each
 * view, and when it returns null the inflater falls back to its own creation, so those views get
 * no font. applyFontSpan wraps a string in a TypefaceSpan using the medium font.
 */
package com.brilalor.audiomanagervault.secretvault.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FontUtils {


    /**
     * Lives for the whole process and never evicts; entries are keyed by file name only.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static String regularFont = "googlesans_regular.ttf";
    public static String mediumFont = "google_sans_medium.ttf";
    public static String boldFont = "google_sans_bold.ttf";


    /**
     * Loads fonts/<fontName> from assets once per name and returns the cached instance afterwards.
     */
    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = typefaceCache.get(fontName);
        if (typeface == null) {
            // createFromAsset throws a RuntimeException if the asset is missing, and nothing is
            // cached in that case.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaceCache.put(fontName, typeface);
        }
        return typeface;
    }

    public static SpannableString applyFontSpan(Activity act, String content) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new TypefaceSpan(act, mediumFont), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        try {
            // With a null prefix the name must be fully qualified. Plain tags such as "TextView"
            // fail here and are retried under android.widget, while android.view classes such as
            // "View" fail both attempts and return null.
            view = inflater.createView(name, null, attrs);
        } catch (Exception e) {
            try {
                view = inflater.createView("android.widget." + name, null, attrs);
            } catch (Exception inner_e) {
                view = null;
            }

        }

        return view;
    }

    /**
     * Must run before the activity inflates its layout. LayoutInflater accepts setFactory only
     * once per inflater and throws if a factory is already set.
     */
    public static void installFontFactory(Activity activity) {
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createView(name, context, attrs);
                if (view instanceof TextView) {
                    applyFont((TextView) view, activity);
                }
                return view;
            }
        };

        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.setFactory(factory);
    }

    /**
     * Bold, or bold italic, picks the bold font; italic alone picks the medium font; plain text or
     * a null typeface picks the regular font. The original style flags are replaced by the single
     * asset typeface.
     */
    public static void applyFont(TextView textView, Context context) {

        if (textView != null) {
            if (textView.getTypeface() != null) {
                String fontName;
                if (textView.getTypeface().isBold()) {
                    fontName = FontUtils.boldFont;
                } else if (textView.getTypeface().isItalic()) {
                    fontName = FontUtils.mediumFont;
                } else {
                    fontName = FontUtils.regularFont;
                }
                textView.setTypeface(loadTypeface(context, fontName));
            } else {
                textView.setTypeface(loadTypeface(context, FontUtils.regularFont));
            }
        }
    }
}
