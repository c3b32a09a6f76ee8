/*
 * Wraps wholeStr in a SpannableStringBuilder, and fillColor adds a foreground colour span, taken
 * from a resource, over the first match.
 */
package com.fenrivia.yhlib.Util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of highlightStr inside wholeStr, e.g. "2" in "2/5 Name".
 */
public class StringFormatUtil {
    private Context context;
    private String wholeStr;
    private String highlightStr;
    private int colorResId;
    private SpannableStringBuilder spBuilder;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorResId) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.colorResId = colorResId;
        spBuilder = new SpannableStringBuilder(wholeStr);
    }

    /**
     * Text without highlightStr, or an empty highlightStr, stays uncoloured.
     */
    public StringFormatUtil fillColor() {
        int start = wholeStr.indexOf(highlightStr);
        // indexOf("") returns 0, so the length check stops an empty span at the start. For "2/5
        // Name" and "2", start is 0 and the span covers [0, 1).
        if (start >= 0 && highlightStr.length() > 0) {
            int color = context.getResources().getColor(colorResId);
            // EXCLUSIVE_EXCLUSIVE: text inserted later at either edge of the match stays
            // uncoloured.
            spBuilder.setSpan(new ForegroundColorSpan(color), start, start + highlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Returns this so that fillColor().getResult() can be chained.
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
