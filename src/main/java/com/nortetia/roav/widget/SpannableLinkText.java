/*
 * Builds styled text for a TextView. The Builder wraps a string and adds bold and clickable spans
 * over character ranges, and build() records whether any clickable span was added. applyTo then
 * sets that text and switches on link movement only when it is needed.
 */
package com.nortetia.roav.widget;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 可点击文本部分显示类
 */

public class SpannableLinkText {
    private SpannableString text;
    private boolean linkMovementEnabled = false;

    private SpannableLinkText(@NonNull SpannableString text) {
        this.text = text;
    }

    private SpannableLinkText(@NonNull SpannableString text, boolean linkMovementEnabled) {
        this.text = text;
        this.linkMovementEnabled = linkMovementEnabled;
    }

    /**
     * LinkMovementMethod is what passes taps in a TextView to its ClickableSpans; without it the
     * spans are drawn but do not respond.
     */
    public void applyTo(@NonNull TextView tv) {
        if (linkMovementEnabled) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        tv.setText(text);
    }

    public static class Builder {
        private SpannableString text;

        private boolean hasClickSpan;

        public Builder(@NonNull String text) {
            this.text = new SpannableString(text);

            hasClickSpan = false;
        }

        /**
         * start is inclusive and end exclusive; a range outside the string makes setSpan throw.
         */
        public Builder addBoldSpan(int start, int end) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            return this;
        }

        public Builder addClickSpan(int start, int end, ClickableSpan span) {
            hasClickSpan = true;
            text.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            return this;
        }

        /**
         * The built object shares the builder's SpannableString, so spans added after build() also
         * appear in it.
         */
        public SpannableLinkText build() {
            return hasClickSpan ? new SpannableLinkText(text, true) : new SpannableLinkText(text);
        }
    }
}
