/*
 * Text view that acts as a spinner through a modal ListPopupWindow anchored below it. A click
 * shows the list, and a picked row sets the text, closes the list and is passed on as an item
 * selection. attachDataSource must run before the first click, because the popup's adapter and the
 * items list that the click handler reads are set only there.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * Drop-down chooser: shows the chosen item as its text and, on click, lists the items below
 * itself. A pick sets the text, closes the list and goes to the OnItemSelectedListener.
 */
public class NiceSpinner extends AppCompatTextView {
    private final ListPopupWindow popupWindow;
    /**
     * The same list the adapter shows, so a clicked position indexes both the same way.
     */
    private List<String> items;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(this);
        // Modal, so the open list takes the touches and a touch outside closes it instead of
        // reaching the views beneath.
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(items.get(position));
                dismissDropDown();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
    }

    /**
     * The first item is shown as chosen.
     */
    public void attachDataSource(List<String> items) {
        this.items = items;
        popupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        // An empty list throws here, since there is no first item.
        setText(items.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void dismissDropDown() {
        popupWindow.dismiss();
    }
}
