/*
 * Binds the fragment's three view fields from the inflated layout and wires the map type button to
 * changeMapType through a debouncing click listener. unbind clears those fields and the listener,
 * and a second unbind throws IllegalStateException.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class FindCarMapFragment_ViewBinding implements Unbinder {
  private FindCarMapFragment target;

  private View viewMapTypeChange;

  @UiThread
  public FindCarMapFragment_ViewBinding(final FindCarMapFragment target, View source) {
    this.target = target;

    View view;
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location_view, "field 'locationView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.map_type_change_view, "field 'mapTypeChangeView' and method 'changeMapType'");
    target.mapTypeChangeView = Utils.castView(view, R.id.map_type_change_view, "field 'mapTypeChangeView'", ImageView.class);
    viewMapTypeChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeMapType();
      }
    });
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.fragment_google_map, "field 'mapContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindCarMapFragment target = this.target;
    // target doubles as the bound flag: it is nulled on the first unbind, so a repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationView = null;
    target.mapTypeChangeView = null;
    target.mapContainer = null;

    // The click listener holds target, so it is removed along with the saved view reference.
    viewMapTypeChange.setOnClickListener(null);
    viewMapTypeChange = null;
  }
}
