/*
 * Gives a text view a custom font picked from the style its attributes produced. Every constructor
 * calls setTypeFace after super, so the typeface read there already reflects any style from layout
 * attributes. That typeface is then replaced by the bold, medium or regular file from FontFiles,
 * loaded through FontUtils.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.util.FontUtils;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeFace(context);
    }

    public void setTypeFace(Context context) {
        try {
            Typeface custom_font;
            if (getTypeface() != null) {
                // Checked first, so text that is both bold and italic is drawn with the bold file.
                if (getTypeface().isBold()) {
                    custom_font = FontUtils.loadTypeface(context, FontFiles.boldFontPath);
                    setTypeface(custom_font);
                } else if (getTypeface().isItalic()) {
                    // italic text is shown with the medium font
                    custom_font = FontUtils.loadTypeface(context, FontFiles.mediumFontPath);
                    setTypeface(custom_font);
                } else {
                    // Reached only when neither the bold nor the italic flag is set.
                    custom_font = FontUtils.loadTypeface(context, FontFiles.regularFontPath);
                    setTypeface(custom_font);
                }
            }
        } catch (Throwable e) {
            // Printing and continuing keeps the prior typeface if loading fails.
            e.printStackTrace();
        }
    }

}
