/*
 * Binds the common_list ListView into BaseRoavVivaListActivity's field and forwards item clicks to
 * its itemClick with only the position. unbind detaches the listener and clears the field. The
 * list is a required view, so the constructor throws if the layout lacks it.
 */
package com.nortetia.roav.spectrum.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class BaseRoavVivaListActivity_ViewBinding implements Unbinder {
  private BaseRoavVivaListActivity target;

  private View listView;

  @UiThread
  public BaseRoavVivaListActivity_ViewBinding(final BaseRoavVivaListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.common_list, "field 'mListView' and method 'itemClick'");
    target.mListView = Utils.castView(view, R.id.common_list, "field 'mListView'", ListView.class);
    // Kept so unbind can remove the listener from the same view after the activity's field has
    // been cleared.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.itemClick(position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRoavVivaListActivity target = this.target;
    // A second unbind throws rather than running again on cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
