/*
 * Holds the font file names that the font widgets load for each style.
 */
package widgets;

public final class FontFiles {

    public static String boldFontPath = "google_sans_bold.ttf";
    public static String mediumFontPath = "google_sans_medium.ttf";
    public static String regularFontPath = "googlesans_regular.ttf";

}
