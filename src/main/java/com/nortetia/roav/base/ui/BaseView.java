/*
 * Marker interface with no members that ties a view type to its presenter type.
 */
package com.nortetia.roav.base.ui;

import com.nortetia.roav.base.presenter.Presenter;

public interface BaseView<X extends Presenter> {}
