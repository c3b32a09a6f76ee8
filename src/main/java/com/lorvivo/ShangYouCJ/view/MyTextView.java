/*
 * A TextView that colours every occurrence of a substring: setSpecifiedTextsColor scans the text
 * with indexOf and puts a foreground colour span on each match before setting the text.
 */
package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text with every occurrence of specifiedText in color. A null or empty specifiedText
     * colours nothing.
     */
    public void setSpecifiedTextsColor(String text, String specifiedText, int color) {
        SpannableString spannable = new SpannableString(text);
        if (specifiedText != null && specifiedText.length() > 0) {
            int start = text.indexOf(specifiedText);
            while (start >= 0) {
                int end = start + specifiedText.length();
                // Each match needs its own span object; setting one span twice would only move it.
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so matches never overlap: "aaa" with "aa"
                // colours only the first two characters.
                start = text.indexOf(specifiedText, end);
            }
        }
        setText(spannable);
    }
}
