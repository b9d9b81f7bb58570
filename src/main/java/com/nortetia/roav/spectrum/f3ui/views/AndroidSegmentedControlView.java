/*
 * Horizontal RadioGroup built from the ascv_items attribute. The constructor adds one equal-width
 * radio button per item. The group's checked-change listener turns the new checked id into that
 * button's label and reports the old and new labels. setSelectedItem selects by position and fires
 * the same listener.
 */
package com.nortetia.roav.spectrum.f3ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortetia.roav.charger.spectrum.R;

/**
 * Row of segments, one radio button per entry of the ascv_items string array; exactly one is
 * selected. A change of the selected label goes to the OnSelectionChangedListener.
 */
public class AndroidSegmentedControlView extends RadioGroup {
    private OnSelectionChangedListener onSelectionChangedListener;
    /**
     * Label of the checked button; it is null until the first check, so the first change reports
     * null as the old value.
     */
    private String selectedValue;

    public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AndroidSegmentedControlView);
        CharSequence[] items = array.getTextArray(R.styleable.AndroidSegmentedControlView_ascv_items);
        // Recycled as soon as the texts are read; after this, items holds them.
        array.recycle();
        for (CharSequence item : items) {
            RadioButton button = new RadioButton(context);
            // Generated ids let onCheckedChanged find the button from the id the group reports.
            button.setId(View.generateViewId());
            button.setText(item);
            // Width 0 with weight 1 gives every segment an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String oldValue = selectedValue;
                selectedValue = ((RadioButton) findViewById(checkedId)).getText().toString();
                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged(oldValue, selectedValue);
                }
            }
        });
    }

    public void setSelectedItem(int index) {
        // index is a child position from 0 to the item count minus 1; for example, 0 checks the
        // first item.
        check(getChildAt(index).getId());
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(String oldValue, String newValue);
    }
}
