/*
 * An input box whose icon always counts as tappable but whose own action is empty, so a tap on the
 * icon only reaches a listener set through setIconClickListener; the icon appears only after
 * showIcon is called.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 简单输入框
 */

public class AutoSimpleEditText extends AutoNotifyEditText {
    public AutoSimpleEditText(Context context) {
        super(context);
    }

    public AutoSimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSimpleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isIconEnabled() {
        return true;
    }

    @Override
    protected void onIconAction() {

    }
}
