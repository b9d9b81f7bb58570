/*
 * Gives the presenter-aware base activity, typed by its presenter X, the same action-bar handling
 * as BaseRoavVivaActivity. Title setters and menu selections go to an ActionBarHelper, whose
 * onPostCreate runs after the parent's onCreate.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.nortetia.roav.base.presenter.Presenter;

public abstract class BaseRoavVivaMVPActivity<X extends Presenter>
        extends com.nortetia.roav.base.ui.BaseActivity<X> {

    private ActionBarHelper delegate = new ActionBarHelper(this);
    public void disableHomeAsUp() {
        delegate.disableHomeAsUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onPostCreate(savedInstanceState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is decided by the helper.
        return delegate.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(int titleId) {
       delegate.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        delegate.setTitle(title);
    }

}
