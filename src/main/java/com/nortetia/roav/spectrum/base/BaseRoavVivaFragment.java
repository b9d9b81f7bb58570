/*
 * Fragment base that inflates the subclass layout, binds its views with ButterKnife and keeps the
 * host activity in a field. The binding made in onCreateView is released in onDestroyView, so
 * bound views are usable only between those two calls.
 */
package com.nortetia.roav.spectrum.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseRoavVivaFragment extends Fragment{


    protected Activity activity;
    protected String tag = getClass().getName();


    private Unbinder unbinder;

    protected abstract int getLayoutId();

    /**
     * Does nothing when the fragment is detached and getActivity() is null, so late UI work is
     * dropped instead of crashing.
     */
    public final void runOnUi(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        activity = getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; onCreateView runs again when the view is recreated and
        // makes a new unbinder.
        unbinder.unbind();
    }
}
