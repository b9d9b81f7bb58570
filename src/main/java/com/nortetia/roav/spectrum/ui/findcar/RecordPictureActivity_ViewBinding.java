/*
 * ButterKnife binding for RecordPictureActivity. The constructor assigns the record_picture
 * ImageView into the activity and sends debounced clicks on backBtn and deleteBtn to the methods
 * of the same names; unbind undoes each step.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class RecordPictureActivity_ViewBinding implements Unbinder {
  private RecordPictureActivity target;

  private View backBtnView;

  private View deleteBtnView;

  @UiThread
  public RecordPictureActivity_ViewBinding(final RecordPictureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or is not an ImageView.
    target.recordPicture = Utils.findRequiredViewAsType(source, R.id.record_picture, "field 'recordPicture'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'backBtn'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteBtn, "method 'deleteBtn'");
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local before the field is cleared, so its recordPicture can still be
    // set to null; a second unbind throws.
    RecordPictureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordPicture = null;

    // Removing the listeners stops the buttons from calling into the activity after unbinding.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
  }
}
