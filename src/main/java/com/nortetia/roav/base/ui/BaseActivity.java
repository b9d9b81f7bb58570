/*
 * Base activity that creates its presenter, inflates the layout from getLayoutId, binds views with
 * ButterKnife and then attaches the presenter. onDestroy undoes the bindings, the handler work and
 * the attachment. Subclasses supply the layout id and the presenter; a null presenter is allowed
 * and skipped.
 */
package com.nortetia.roav.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.base.util.WeakHandler;

public abstract class BaseActivity<X extends Presenter> extends AppCompatActivity implements Handler.Callback, BaseView<X> {

    public String tag;
    public X presenter;
    protected WeakHandler handler;
    private Unbinder unbinder;

    protected abstract int getLayoutId();
    public abstract X createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        tag = getClass().getSimpleName();
        handler = new WeakHandler(this);
        setContentView(getLayoutId());
        // Binding must come after setContentView, since ButterKnife looks up views in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.detach();
        }
    }
}
