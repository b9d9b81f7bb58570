/*
 * Binds VoltageFragment's view fields to the views in its layout and sends clicks on the health
 * container to onItemClick. The constructor looks up each view by id under source. The quoted
 * field names label the error raised when a required view is missing or has another type. unbind
 * clears every bound field and removes the click listener, and it can succeed only once per
 * binding.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.charts.VoltageGraph;
import com.nortetia.roav.spectrum.f3ui.views.nicespinner.NiceSpinner;

public class VoltageFragment_ViewBinding implements Unbinder {
    private VoltageFragment target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View viewHealthContainer;

    @UiThread
    public VoltageFragment_ViewBinding(final VoltageFragment target, View source) {
        this.target = target;

        View view;
        target.healthState = Utils.findRequiredViewAsType(source, R.id.health_state, "field 'healthState'", TextView.class);
        target.healthStateExplain = Utils.findRequiredViewAsType(source, R.id.health_state_explain, "field 'healthStateExplain'", TextView.class);
        target.voltageLevel = Utils.findRequiredViewAsType(source, R.id.voltage_level, "field 'voltageLevel'", TextView.class);
        target.voltageLevelState = Utils.findRequiredViewAsType(source, R.id.voltage_level_state, "field 'voltageLevelState'", TextView.class);
        target.dateChoose = Utils.findRequiredViewAsType(source, R.id.date_choose, "field 'dateChoose'", NiceSpinner.class);
        target.voltageGraph = Utils.findRequiredViewAsType(source, R.id.graph_view, "field 'voltageGraph'", VoltageGraph.class);
        // Fetched as a plain View first, so one reference serves both the field cast and the
        // listener.
        view = Utils.findRequiredView(source, R.id.health_container, "field 'healthContainer' and method 'onItemClick'");
        target.healthContainer = Utils.castView(view, R.id.health_container, "field 'healthContainer'", RelativeLayout.class);
        viewHealthContainer = view;
        // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a fast
        // double tap does not start the explanation screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick();
            }
        });
        target.noDataContainer = Utils.findRequiredViewAsType(source, R.id.no_data_contaienr, "field 'noDataContainer'", LinearLayout.class);
        target.hasDataContainer = Utils.findRequiredViewAsType(source, R.id.hasDataContainer, "field 'hasDataContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoltageFragment target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of touching the
        // fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.healthState = null;
        target.healthStateExplain = null;
        target.voltageLevel = null;
        target.voltageLevelState = null;
        target.dateChoose = null;
        target.voltageGraph = null;
        target.healthContainer = null;
        target.noDataContainer = null;
        target.hasDataContainer = null;

        viewHealthContainer.setOnClickListener(null);
        viewHealthContainer = null;
    }
}
