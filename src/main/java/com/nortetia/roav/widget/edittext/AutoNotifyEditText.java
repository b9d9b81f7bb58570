/*
 * Base for input boxes with a tappable icon drawn at the right edge; subclasses decide when the
 * icon counts and what a tap does. A press is recorded on ACTION_DOWN only if the subclass enables
 * the icon and the touch falls inside the icon's area widened by expandAreaPadding. The later
 * performClick runs onIconAction and the click listener once and clears the record. The selection
 * at every touch is saved so subclasses can restore it after their action.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 控制icon
 */

public abstract class AutoNotifyEditText extends EditText {

    //可点击区域边界矩形
    private Rect iconBounds;
    //当前key的iconPressed状态
    private boolean iconPressed;
    //触发点击时可以额外增加的触发区域
    private int expandAreaPadding = 20;
    /**
     * Selection at the latest touch event, read before the framework handles the touch and
     * possibly moves the cursor.
     */
    private int preSelectionEnd;
    private int preSelectionStart;

    private Drawable icon;
    private View.OnClickListener iconClickListener;

    public AutoNotifyEditText(Context context) {
        super(context);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 子类必须实现，定义icon的事件
     */
    protected abstract void onIconAction();

    /**
     * 子类必须实现，定义什么时候才显示icon
     */
    protected abstract boolean isIconEnabled();

    /**
     * x and y must be in scrolled content coordinates, because updateIconBounds adds the scroll
     * offsets as well.
     */
    private boolean isIconHit(int x, int y) {
        if (icon == null) {
            return false;
        } else {
            updateIconBounds();
            return iconBounds.contains(x, y);
        }
    }

    /**
     * 设置icon区域的矩形
     */
    private void updateIconBounds() {

        if (iconBounds == null) {
            iconBounds = new Rect();
        }

        //获取显示区域的高度
        int contentHeight = getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop();

        //获取icon的矩形区域
        Rect imageBound = new Rect();
        icon.copyBounds(imageBound);

        // The icon sits against the right padding and is centred in the content height. With width
        // 500, paddingRight 16, a 48x48 icon and no scroll, left is 436. With height 120 and
        // compound paddings of 10 and 10, the content is 100 high and top is 10 + (100 - 48) / 2 =
        // 36.
        int imageLeft = getScrollX() + getRight() - getLeft() - getPaddingRight() - imageBound.width();
        int imageTop = getScrollY() + getCompoundPaddingTop() + (contentHeight - imageBound.height()) / 2;

        //根据设定padding设置有效区域的矩形
        iconBounds.left = imageLeft - expandAreaPadding;
        // With the default padding of 20, that example gives a hit area from 416 to 504 across and
        // from 16 to 104 down.
        iconBounds.right = imageLeft + icon.getIntrinsicWidth() + expandAreaPadding;
        iconBounds.top = imageTop - expandAreaPadding;
        iconBounds.bottom = imageTop + icon.getIntrinsicHeight() + expandAreaPadding;
    }

    /**
     * 在EditText偏右侧位置显示icon
     */
    public void showIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; the other three are passed back unchanged, and this call
        // resets the icon bounds to its intrinsic size.
        drawables[2] = icon;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 不在EditText偏右侧位置显示icon
     */
    public void hideIcon() {
        Drawable[] drawables = getCompoundDrawables();
        drawables[2] = null;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public Drawable getIcon() {
        return icon;
    }

    protected int getPreSelectionEnd() {
        return preSelectionEnd;
    }

    protected int getPreSelectionStart() {
        return preSelectionStart;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        //如果输入框重新获得焦点，此时如果是在toggle iconPressed，触发点击事件
        if (focused && iconPressed) {
            // When the tap that gave the box focus landed on the icon, the action runs here as a
            // click.
            performClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        preSelectionEnd = getSelectionEnd();
        preSelectionStart = getSelectionStart();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指第一次点下时，记录Toggle的状态
                iconPressed = isIconEnabled()
                        && isIconHit((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        //如果手指在Toggle上点击，则触发Toggle事件
        if (iconPressed) {
            // One tap acts once, so a later focus change does not repeat it.
            iconPressed = false;
            onIconAction();
            //调用listener
            if (iconClickListener != null) {
                iconClickListener.onClick(this);
            }
        }
        return super.performClick();
    }

    public void setExpandAreaPadding(int px) {
        expandAreaPadding = px;
    }

    public void setIcon(@DrawableRes int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
        // The drawable must not be null; updateIconBounds reads these bounds for the icon's width
        // and height.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    public void setIconClickListener(View.OnClickListener listener) {
        iconClickListener = listener;
    }
}
