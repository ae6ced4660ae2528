/*
 * Gives an editable text field a custom font matching its existing style, using the same steps as
 * the button and text view widgets. After the base constructor has applied the attributes,
 * setTypeFace maps bold, italic or plain to a file path from FontFiles and loads it with
 * FontUtils.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.brilalor.audiomanagervault.secretvault.util.FontUtils;

public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) {
        super(context);
        setTypeFace(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    public void setTypeFace(Context context) {
        try {
            Typeface custom_font;
            // With no typeface set, nothing is loaded and the default stays.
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
            // Errors are printed and swallowed, so a font that fails to load never stops the field
            // from being created.
            e.printStackTrace();
        }
    }

}
