/*
 * Fragment showing fragment_no_device, whose add button opens PermissionInitActivity.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;

public class NoDeviceFragment extends BaseRoavVivaFragment {
    @BindView(R.id.bt_no_device_add)
    Button mBtNoDeviceAdd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_device;
    }

    /**
     * The null check skips the launch when the fragment has no activity to build the Intent from.
     */
    @OnClick(R.id.bt_no_device_add)
    public void addDevice(View view){
        if (getActivity() != null)
            startActivity(new Intent(getActivity(), PermissionInitActivity.class));
    }
}
