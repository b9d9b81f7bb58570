/*
 * Displays the battery voltage screen: a health badge for the latest reading and a graph of
 * readings over a chosen number of days. onViewCreated fills the date spinner and creates a
 * VoltagePresenterImpl, which calls back showVoltage and showVoltageList. Picking a spinner entry
 * changes days and asks the presenter to reload. Tapping the health container opens
 * VoltageExplanationActivity with the last shown reading, and onDestroyView releases the
 * presenter. The context captured in onCreate supplies the badge backgrounds.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.f3ui.views.charts.VoltageGraph;
import com.nortetia.roav.spectrum.f3ui.views.nicespinner.NiceSpinner;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.util.Arrays;
import java.util.List;

public class VoltageFragment extends HomeSubFragment implements VoltageView {

    @BindView(R.id.health_container)
    RelativeLayout healthContainer;
    @BindView(R.id.date_choose)
    NiceSpinner dateChoose;
    @BindView(R.id.health_state)
    TextView healthState;
    @BindView(R.id.health_state_explain)
    TextView healthStateExplain;
    @BindView(R.id.voltage_level)
    TextView voltageLevel;
    @BindView(R.id.voltage_level_state)
    TextView voltageLevelState;
    @BindView(R.id.graph_view)
    VoltageGraph voltageGraph;
    @BindView(R.id.no_data_contaienr)
    LinearLayout noDataContainer;
    @BindView(R.id.hasDataContainer)
    RelativeLayout hasDataContainer;

    String[] dateOptions;
    /**
     * Day counts indexed in step with the spinner entries in dateOptions.
     */
    private int[] dayOptions = new int[]{7, 31, 91};
    private boolean isLoaded = false;
    /**
     * Current window, passed to the graph in showVoltageList and to the presenter when an entry is
     * picked.
     */
    private int days = 7;
    private VoltagePresenter presenter;
    /**
     * Last entity passed to showVoltage. While it is null, taps on the health container do
     * nothing.
     */
    private VoltageEntity voltage;
    private Context context;
    private Handler handler;



    /**
     * index must be 0..2, or dayOptions throws. presenter is created in onViewCreated.
     */
    private void onDateSelected(int index) {
        switch (index) {
            case 0:
                AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_7days");
                break;
            case 1:
                AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_30days");
                break;
            case 2:
                AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_90days");
                break;
        }
        // setDays stores the window in the presenter and calls refresh, so every selection reloads
        // the history.
        days = dayOptions[index];
        presenter.setDays(days);
    }

    private void initDateSpinner() {
        dateOptions = new String[]{getString(R.string.last_7_days), getString(R
                .string.last_30_days),
                getString(R.string.last_90_days),};
        dateChoose.attachDataSource(Arrays.asList(dateOptions));
        dateChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDateSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the window falls back to the first option, 7 days.
                onDateSelected(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voltage;
    }

    @Override
    public void showVoltage(final VoltageEntity voltageEntity) {
        this.voltage = voltageEntity;
        // A null entity still replaces voltage, which disables the explanation tap, but the views
        // keep showing the previous reading.
        if (this.voltage != null) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            String str = VoltageUtils.formatVoltage(voltageEntity.getVoltage());
            voltageLevel.setText(str);
            int level = VoltageUtils.getVoltageState(voltageEntity.getVoltage(), voltageEntity.getVoltageType());
            // Level 2 shows as good, 1 as check and 0 as bad, the same levels
            // VoltageExplanationActivity maps to its rows. Any other value keeps the previous
            // badge.
            switch (level) {
                case 1:
                    healthState.setText(R.string.check);
                    healthContainer.setBackground(context.getResources().getDrawable(R.drawable
                            .bg_check));
                    break;
                case 2:
                    healthState.setText(R.string.good);
                    healthContainer.setBackground(context.getResources().getDrawable(R.drawable
                            .bg_good));
                    break;
                case 0:
                    healthState.setText(R.string.bad);
                    healthContainer.setBackground(context.getResources().getDrawable(R.drawable
                            .bg_bad));
                    break;
            }
        }
    }



    @Override
    public void showVoltageList(List<VoltageEntity> voltageList) {
        // A null or empty list changes nothing, so the no-data container keeps its current
        // visibility.
        if (voltageList != null && !voltageList.isEmpty()) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            voltageGraph.setGraphData(voltageList, days);
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        AppLogger.debug(tag, "onVisible");
        AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_Launch");
    }

    @Override
    public void onHidePage() {
        // Closes an open spinner popup so it does not stay open over another page.
        dateChoose.dismissDropDown();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        handler = new Handler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroy unregisters the presenter from the EventBus.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @OnClick(R.id.health_container)
    public void onItemClick() {
        if (voltage == null) {
            return;
        } else {
            AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_More");
            Intent intent = new Intent(context, VoltageExplanationActivity.class);
            // These extra keys must match the ones VoltageExplanationActivity.readIntentData
            // reads.
            intent.putExtra("voltageLevel", voltage.getVoltage());
            intent.putExtra("voltageType", voltage.getVoltageType());
            startActivity(intent);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 7-day event is logged here because days starts at 7, matching the spinner's initial
        // option.
        initDateSpinner();
        presenter = new VoltagePresenterImpl(this);
        presenter.refresh();
        AnalyticsTracker.trackEvent("BatteryMonitor", "BatteryMonitor_7days");
    }


}
