/*
 * Shows a scrollable explanation of battery voltage states for a voltage reading and type passed
 * in the intent. onCreate reads those extras into range, level and state indexes, then attaches
 * TipAdapter, whose rows read the same fields. Row 0 is a styled tip header. Each later row pairs
 * entries of the level, tip and range string arrays: the current state comes first, in its state
 * color and drawable, and the other states follow in a neutral style. The range array is chosen by
 * whether the reading is below VoltageUtils.SYSTEM_24V_THRESHOLD.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;

public class VoltageExplanationActivity extends AppCompatActivity {

    private static final String TAG = VoltageExplanationActivity.class.getSimpleName();

    private RecyclerView recyclerView;

    private float voltageLevel;
    private int voltageType;
    private int stateIndex = 0;
    /**
     * 0 selects the voltage_range_16 array and 1 selects voltage_range_24 in the TipAdapter
     * constructor.
     */
    private int rangeIndex;
    private int level;



    private void readIntentData() {
        // Missing extras default to 0 for both the reading and its type.
        voltageLevel = getIntent().getFloatExtra("voltageLevel", 0);
        voltageType = getIntent().getIntExtra("voltageType", 0);
        // Float.compare orders NaN above every value, so a NaN reading gets rangeIndex 1, like a
        // reading at or above the threshold.
        if (Float.compare(voltageLevel, VoltageUtils.SYSTEM_24V_THRESHOLD) < 0){
            rangeIndex = 0;
        }else {
            rangeIndex = 1;
        }
        level = VoltageUtils.getVoltageState(voltageLevel,voltageType);
        // Converts the level into an array row: level 2 uses row 0, level 1 uses row 1, and any
        // other level uses row 2.
        if (level == 2) {
            stateIndex = 0;
        } else if (level == 1) {
            stateIndex = 1;
        } else {
            stateIndex = 2;
        }
    }

    /**
     * The whole voltage_tip text is colored color_33, and its first four characters are enlarged
     * to 20 (the true flag makes that dip units). The string needs at least four characters, or
     * setSpan throws IndexOutOfBoundsException.
     */
    private SpannableString buildTipText() {
        String str = getResources().getString(R.string.voltage_tip);
        SpannableString styledStr = new SpannableString(str);
        styledStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_33)), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_33)), 4,
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledStr.setSpan(new AbsoluteSizeSpan(20, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledStr;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_explanation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.voltage_tip_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must come before setAdapter, because the TipAdapter constructor reads rangeIndex and
        // binding reads level and stateIndex.
        readIntentData();
        recyclerView.setAdapter(new TipAdapter());
    }

    /**
     * Header row. Its text is set once when it is built, which is why onBindViewHolder returns
     * early for position 0.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView tipText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.voltage_tip_tv);
            tipText.setText(buildTipText());
        }
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {

        private TextView levelText;
        private TextView tipText;
        private TextView rangeText;
        private RelativeLayout container;

        public TipViewHolder(View itemView) {
            super(itemView);
            levelText = itemView.findViewById(R.id.voltage_level_tv);
            rangeText = itemView.findViewById(R.id.voltage_range_tv);
            tipText = itemView.findViewById(R.id.voltage_tip_tv);
            container = itemView.findViewById(R.id.tip_content_container);
        }
    }

    /**
     * The three arrays are indexed in parallel by state row, so tipItems and rangeItems need at
     * least as many entries as levelItems.
     */
    private class TipAdapter extends RecyclerView.Adapter {

        private String[] tipItems;
        private String[] levelItems;
        private String[] rangeItems;

        TipAdapter() {
            if (rangeIndex == 0){
                rangeItems = getResources().getStringArray(R.array.voltage_range_16);
            }else {
                rangeItems = getResources().getStringArray(R.array.voltage_range_24);
            }
            tipItems = getResources().getStringArray(R.array.voltage_tips_array);
            levelItems = getResources().getStringArray(R.array.volatge_level_array);
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0.
            return levelItems.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and 1 is a tip row; onCreateViewHolder must use the same
            // values.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (position == 0) {
                return;
            }
            TipViewHolder holder = (TipViewHolder) viewHolder;
            Drawable bg;
            int index;
            int color;
            // the first row shows the current state, the following rows list the other states
            if (position == 1 ) {
                Drawable levelDrawable = VoltageUtils.getStateDrawable(level);
                bg = getResources().getDrawable(R.drawable.voltage_tip_item_bg_fisrt);
                index = stateIndex;
                color = VoltageUtils.getStateColor(level);
                holder.levelText.setCompoundDrawablesRelativeWithIntrinsicBounds(levelDrawable,
                        null, null, null);
            } else {
                // Skips the row already shown at position 1. With three levels and stateIndex 1,
                // position 2 gives 2 > 2 false, so pos is 0, and position 3 gives pos 2, so rows
                // 1, 0, 2 are listed.
                int pos;
                if (position > stateIndex + 1){
                    pos = position - 1 ;
                }else {
                    pos = position - 1 - 1;
                }
                index = pos;
                bg = getResources().getDrawable(R.drawable.voltage_tip_item_bg_second);


                Drawable drawable = getResources().getDrawable(R.drawable.ic_voltage_normal);
                holder.levelText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null,
                        null, null);
                // Every row except the current one shares the ic_voltage_normal icon and the
                // voltage_state_init color.
                color = getResources().getColor(R.color.voltage_state_init);
            }
            holder.levelText.setTextColor(color);
            holder.levelText.setText(levelItems[index]);
            holder.tipText.setText(tipItems[index]);
            holder.rangeText.setText(rangeItems[index]);
            holder.container.setBackground(bg);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                // A null root means the item's own layout_ attributes are not applied, and the
                // LayoutManager supplies default layout params.
                View itemview = getLayoutInflater().inflate(R.layout.explanation_title_view, null);
                holder = new TitleViewHolder(itemview);
            } else {
                View itemview = getLayoutInflater().inflate(R.layout.voltage_tip_item, null);
                holder = new TipViewHolder(itemview);
            }
            return holder;
        }
    }
}
