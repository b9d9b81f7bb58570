/*
 * Acts as a radio group whose RadioButtons can sit at any depth below it, and reports the checked
 * id. A pass-through hierarchy listener finds the buttons in each added child subtree, gives
 * id-less ones a generated id and attaches a shared check listener; removing a child detaches it.
 * When a button changes, that listener unchecks the previously recorded button and records the new
 * id. check, clearCheck and setCheckWithoutNotif change the selection from code, and
 * ignoreCheckChange stops their own setChecked calls from re-entering the listener. An optional
 * InterceptListener can take over touch interception.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class MyRadioGroup extends LinearLayout {
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    InterceptListener interceptListener;
    private PassThroughHierarchyListener hierarchyListener;
    private CheckedChangeCallback onCheckedChangeListener;
    /**
     * -1 means nothing is checked, the same value check and clearCheck use.
     */
    private int checkedId;
    /**
     * Raised around the group's own setChecked calls so CheckedChangeListener ignores the changes
     * they cause.
     */
    private boolean ignoreCheckChange;

    public MyRadioGroup(Context context) {
        super(context);
        checkedId = -1;
        ignoreCheckChange = false;
        // Only this constructor forces vertical; the XML constructor keeps the orientation from
        // the attributes or the LinearLayout default.
        setOrientation(VERTICAL);
        init();
    }


    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedId = -1;
        ignoreCheckChange = false;
        init();
    }

    /**
     * Searches the subtree depth first in child order and returns an empty list, never null, when
     * it holds no RadioButton.
     */
    private List<RadioButton> findRadioButtons(View v) {

        List<RadioButton> radioButtonList = new ArrayList<>();
        if (v instanceof RadioButton) {
            radioButtonList.add((RadioButton) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int N = g.getChildCount();
            for (int i = 0; i < N; ++i) {
                radioButtonList.addAll(findRadioButtons(g.getChildAt(i)));
            }
        }
        return radioButtonList;
    }

    private void setButtonChecked(int checkedId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; an id that is
        // missing or is not a RadioButton is ignored.
        View view = findViewById(checkedId);
        if (view != null && (view instanceof RadioButton)) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    private void init() {
        checkedChangeListener = new CheckedChangeListener();
        hierarchyListener = new PassThroughHierarchyListener();
        // Calls super directly because the override below only stores the caller's listener inside
        // the pass-through.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Records the id and notifies the callback, including -1 after clearCheck.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }

    }

    public LayoutParams generateLayoutParams(AttributeSet layoutparams) {
        return new LayoutParams(getContext(), layoutparams);
    }

    public void clearCheck() {
        check(-1);
    }

    public void check(int id) {
        // Checking the current id again does nothing, while -1 always runs, so clearCheck notifies
        // even when nothing is checked; for example, with checkedId 5, check(7) unchecks 5, checks
        // 7 and reports 7.
        if (id == -1 || id != checkedId) {
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            if (id != -1) {
                setButtonChecked(id, true);
            }
            ignoreCheckChange = false;
            setCheckedId(id);
        }
    }

    /**
     * Runs before super.addView attaches the child, so a button added already checked becomes the
     * new selection and the earlier one is unchecked. If several buttons in the subtree are
     * checked, the last one becomes checkedId and the earlier ones stay checked, because
     * findViewById cannot reach them until they are attached.
     */
    public void addView(View view, int index, ViewGroup.LayoutParams viewgroup$layoutparams) {
        List<RadioButton> rdbList = findRadioButtons(view);
        if (rdbList != null && rdbList.size() > 0) {
            for (RadioButton rb : rdbList) {

                if (rb.isChecked()) {
                    // The id is otherwise only generated once super.addView runs, too late for checkedId.
                    if (rb.getId() == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        rb.setId(View.generateViewId());
                    }
                    // Without the flag, unchecking the old button would run CheckedChangeListener,
                    // which ignores the flag value and would record the old id.
                    ignoreCheckChange = true;
                    if (checkedId != -1) {
                        setButtonChecked(checkedId, false);
                    }
                    ignoreCheckChange = false;
                    setCheckedId(rb.getId());
                }
            }

        }
        super.addView(view, index, viewgroup$layoutparams);
    }

    protected boolean checkLayoutParams(ViewGroup.LayoutParams viewgroup$layoutparams) {
        return viewgroup$layoutparams instanceof LayoutParams;
    }

    /**
     * Children added without params get wrap_content in both directions.
     */
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityevent) {
        super.onInitializeAccessibilityEvent(accessibilityevent);
        accessibilityevent.setClassName(MyRadioGroup.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilitynodeinfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilitynodeinfo);
        accessibilitynodeinfo.setClassName(MyRadioGroup.class.getName());
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // A listener that returns true takes the gesture from the children; otherwise
        // LinearLayout's default applies.
        if (interceptListener != null && interceptListener.onInterceptTouchEvent(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Works like check but sets checkedId without calling the callback, so listeners do not hear
     * of the change.
     */
    public void setCheckWithoutNotif(int id) {
        if (id == -1 || id != checkedId) {
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }

            if (id != -1) {
                setButtonChecked(id, true);
            }
            checkedId = id;
            ignoreCheckChange = false;
        }
    }

    public void setInterceptListener(InterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        hierarchyListener.listener = listener;
    }


    public static class LayoutParams extends LinearLayout.LayoutParams {

        protected void setBaseAttributes(TypedArray array,
                                         int width, int height) {

            // A missing layout_width or layout_height falls back to wrap_content.
            if (array.hasValue(width)) {
                this.width = array.getLayoutDimension(width, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }

            if (array.hasValue(height)) {
                this.height = array.getLayoutDimension(height, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }


        public LayoutParams(int w, int h) {
            super(w, h);
        }

    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean flag) {
            // Only changes not caused by the group's own setChecked calls get past this check. The
            // flag argument is not read, so any such change records this button's id.
            if (!ignoreCheckChange) {
                // Unchecking the previous button inside the guard keeps that change from
                // re-entering this listener.
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }

                ignoreCheckChange = false;
                int id = view.getId();
                MyRadioGroup.this.setCheckedId(id);
            }
        }
    }

    public interface CheckedChangeCallback {
        void onCheckedChanged(MyRadioGroup radioGroup, int checkedId);
    }

    public interface InterceptListener {
        public boolean onInterceptTouchEvent(final MotionEvent ev);
    }

    /**
     * Stays installed as the group's hierarchy listener for good; outside listeners are chained
     * through its listener field.
     */
    private class PassThroughHierarchyListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener listener;

        @SuppressLint("NewApi")
        public void onChildViewAdded(View parent, View child) {
            // Only additions to this group arrive here, so buttons added later inside a nested
            // group are not wired.
            if (parent == MyRadioGroup.this) {
                List<RadioButton> rbList = findRadioButtons(child);
                if (rbList != null && rbList.size() > 0) {
                    for (RadioButton rb : rbList) {
                        int id = rb.getId();
                        // Ids are generated only on API 17 and up; below that an id-less button
                        // keeps NO_ID, and a change on it records -1.
                        if (id == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            id = View.generateViewId();
                            rb.setId(id);
                        }
                        rb.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            }

            if (listener != null) {
                listener.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            // Detaches the shared listener from every button in the removed subtree; checkedId is
            // left as it is, even if it names a removed button.
            if (parent == MyRadioGroup.this) {
                List<RadioButton> rbList = findRadioButtons(child);
                if (rbList != null && rbList.size() > 0) {
                    for (RadioButton rb : rbList) {
                        rb.setOnCheckedChangeListener(null);
                    }
                }
            }

            if (listener != null) {
                listener.onChildViewRemoved(parent, child);
            }
        }
    }
}
