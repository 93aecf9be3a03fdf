/*
 * Builds styled text. bold, italic and color each wrap their arguments in one span through apply,
 * which attaches the span at position 0, appends every piece and then stretches the span over the
 * whole result. getSpannedText parses an HTML string into Spanned, choosing the Html.fromHtml
 * overload by platform version.
 */
package com.obvobex.info.androidtracker.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpannableTextUtils {
    private static CharSequence apply(CharSequence[] text, Object... spans){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        openTags(builder, spans);
        for (CharSequence t : text) {
            builder.append(t);
        }
        closeTags(builder, spans);
        return builder;
    }

    private static void openTags(Spannable text, Object[] spans){
        for (Object span : spans) {
            // This zero-length placement is provisional; closeTags sets the final range once all
            // text is appended.
            text.setSpan(span, 0, 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private static void closeTags(Spannable text, Object[] spans){
        int text_length = text.length();
        for (Object span : spans) {
            // Setting the same span object again moves it to cover 0..length; e.g. bold("a", "bc")
            // yields "abc" bold over 0..3. An empty result gets the span removed instead, because
            // setSpan rejects a zero-length EXCLUSIVE_EXCLUSIVE span.
            if(text_length > 0)
                text.setSpan(span, 0, text_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                text.removeSpan(span);
        }
    }

    public static CharSequence bold(CharSequence... content){
        return apply(content, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence italic(CharSequence... content){
        return apply(content, new StyleSpan(Typeface.ITALIC));
    }

    /**
     * Applies a color to the given text
     * @param color definition from {@link android.graphics.Color} or other color definition form.
     * @param content content to be colorized
     * @return Spannable String
     */
    public static CharSequence color(int color, CharSequence... content){
        return apply(content, new ForegroundColorSpan(color));
    }

    public static Spanned getSpannedText(String htmlTag){
        Spanned spannedText;
        // API 24 and later use compact mode, which separates block elements with single line
        // breaks; older versions use the legacy one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText = Html.fromHtml(htmlTag, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            spannedText = Html.fromHtml(htmlTag);
        }
        return spannedText;
    }
}
