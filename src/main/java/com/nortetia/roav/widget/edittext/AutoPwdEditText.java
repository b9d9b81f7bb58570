/*
 * A password box whose right-side icon switches between hidden and shown characters. Each mode
 * sets its transformation method and shows its own icon. A tap on the icon flips the mode and puts
 * the cursor back where the touch found it.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

/**
 * 密码输入框
 */

public class AutoPwdEditText extends AutoNotifyEditText {

    private Drawable cipherIcon;
    private Drawable plainIcon;

    public AutoPwdEditText(Context context) {
        super(context);
    }

    public AutoPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isIconEnabled() {
        return true;
    }

    @Override
    protected void onIconAction() {
        // The mode is read once before switching, so setting cipher state in the first check does
        // not make the second check switch back.
        TransformationMethod transformationMethod = getTransformationMethod();

        if (transformationMethod == HideReturnsTransformationMethod.getInstance()) {
            setCipherState();
        }
        // If the method is neither of these two instances, for example before any icon setter has
        // run, a tap changes nothing.
        if (transformationMethod == PasswordTransformationMethod.getInstance()) {
            setPlainState();
        }

        int preEnd = getPreSelectionEnd();
        //如果光标未超出文本范围，设置光标位置为切换状态之前的位置
        if (preEnd <= getText().length()) {
            setSelection(preEnd);
        }
    }

    /**
     * 设置密文模式和可点击的图片
     */
    public void setCipherIcon(@DrawableRes int cipherIconId) {
        setCipherIcon(getResources().getDrawable(cipherIconId));
    }

    /**
     * 设置密文模式和可点击的图片
     */
    public void setCipherIcon(Drawable cipherIcon) {

        // Storing the icon also switches to cipher mode at once, so whichever of the two setters
        // runs last picks the starting mode.
        this.cipherIcon = cipherIcon;
        setCipherState();
    }

    public void setCipherState() {
        //设置样式模式切换为密文输入
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        //设置关闭图标
        setIcon(cipherIcon);
        //在View上设置关闭图标
        showIcon();
    }

    /**
     * 设置明文模式和可点击的图片
     */
    public void setPlainIcon(@DrawableRes int plainIconId) {
        setPlainIcon(getResources().getDrawable(plainIconId));
    }

    /**
     * 设置明文模式和可点击的图片
     */
    public void setPlainIcon(Drawable plainIcon) {

        this.plainIcon = plainIcon;
        setPlainState();
    }

    public void setPlainState() {
        //设置样式模式切换为明文输入
        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        //设置明文图标
        setIcon(plainIcon);
        //在View上显示图标
        showIcon();
    }

}
