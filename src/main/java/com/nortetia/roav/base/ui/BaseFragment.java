/*
 * Base fragment that creates and attaches its presenter in onCreate and inflates and binds its
 * view in onCreateView. It tears these down in two separate steps, views in onDestroyView and
 * presenter and handler in onDestroy.
 */
package com.nortetia.roav.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.base.util.WeakHandler;

public abstract class BaseFragment<X extends Presenter> extends Fragment implements Handler.Callback, BaseView<X> {
    public String tag;
    protected X presenter;
    protected WeakHandler handler;

    private Unbinder unbinder;
    protected abstract int getLayoutId();
    public abstract X createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = this.getClass().getSimpleName();
        presenter = createPresenter();
        handler = new WeakHandler(this);
        // Attachment happens before onCreateView, so bound view fields are still unset at this
        // point.
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public boolean handleMessage(Message message) {return false;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding belongs here rather than in onDestroy because a fragment can lose and recreate
        // its view, for example on the back stack, while the fragment itself lives on.
        unbinder.unbind();
    }
}
