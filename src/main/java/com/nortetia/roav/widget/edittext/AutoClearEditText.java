/*
 * An input box whose right-side icon clears the text. The icon is shown only while the box has
 * focus and holds more than thresholdLength characters, and tapping it empties the text.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 自动清除输入框
 */

public class AutoClearEditText extends AutoNotifyEditText {
    /**
     * Defaults to 0, so any non-empty text shows the icon; with 3, "abcd" shows it and "abc" hides
     * it.
     */
    private int thresholdLength;

    public AutoClearEditText(Context context) {
        super(context);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isIconEnabled() {
        //输入框文字长度超过thresholdLength，且选中状态下显示
        return getText().length() > thresholdLength && isFocused();
    }

    @Override
    protected void onIconAction() {
        //将文字设置成空，达到清除的效果
        setText(null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        // This is decided before super.onFocusChanged, which may run the icon action at once;
        // clearing the text then calls onTextChanged, which hides the icon again.
        if (focused && getText().length() > thresholdLength) {
            showIcon();
        } else {
            hideIcon();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        if (text.length() > thresholdLength && isFocused()) {
            showIcon();
        } else {
            hideIcon();
        }
    }

    public void setThresholdLength(int thresholdLength) {
        this.thresholdLength = thresholdLength;
    }
}
