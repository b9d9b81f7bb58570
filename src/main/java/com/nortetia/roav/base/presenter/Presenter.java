/*
 * Lifecycle contract: a view is attached, then later detached.
 */
package com.nortetia.roav.base.presenter;

import com.nortetia.roav.base.ui.BaseView;

/**
 * 管理声明周期的接口
 * <p>
 */
public interface Presenter<X extends BaseView> {

    void detach();

    void attach(X view);
}
