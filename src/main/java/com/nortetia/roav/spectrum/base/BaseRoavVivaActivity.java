/*
 * Activity base that routes title changes and options-menu selections through an ActionBarHelper,
 * on top of BaseActivity's layout, binding and event-bus setup. The helper's onPostCreate runs
 * only after the superclass onCreate has set the content view.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.MenuItem;

public abstract class BaseRoavVivaActivity extends BaseActivity {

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
        // Every menu item goes to the helper, so a subclass that handles its own items must
        // override this.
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
