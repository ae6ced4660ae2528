/*
 * Gives a button a custom font chosen from the style already set on it. Each constructor lets the
 * base class apply its attributes first, then calls setTypeFace, which reads the current
 * typeface's bold and italic flags and swaps in the matching file named in FontFiles, loaded
 * through FontUtils.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.brilalor.audiomanagervault.secretvault.util.FontUtils;

public class FontButton extends Button {
    public FontButton(Context context) {
        super(context);
        setTypeFace(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeFace(context);
    }

    /**
     * Bold is tested before italic, so a bold italic style gets the bold file. A null typeface
     * leaves the view untouched.
     */
    public void setTypeFace(Context context) {
        try {
            Typeface custom_font;
            if (getTypeface() != null) {
                if (getTypeface().isBold()) {
                    custom_font = FontUtils.loadTypeface(context, FontFiles.boldFontPath);
                    setTypeface(custom_font);
                } else if (getTypeface().isItalic()) {
                    // italic text is shown with the medium font
                    custom_font = FontUtils.loadTypeface(context, FontFiles.mediumFontPath);
                    setTypeface(custom_font);
                } else {
                    custom_font = FontUtils.loadTypeface(context, FontFiles.regularFontPath);
                    setTypeface(custom_font);
                }
            }
        } catch (Throwable e) {
            // Any failure while loading or setting the font is only printed, so construction still
            // finishes with the earlier typeface.
            e.printStackTrace();
        }
    }

}
