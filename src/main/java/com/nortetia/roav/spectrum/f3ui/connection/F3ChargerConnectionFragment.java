/*
 * Connection page that binds its views, creates a ConnectionPresenter for each created view and
 * maps the presenter's integer states onto button text, device-name highlight, animation state and
 * progress bar. Tapping the button first asks to enable Bluetooth when the adapter is off and
 * connects only if that request returns RESULT_OK; otherwise the presenter toggles the connection.
 * The device name is reread from "remote_device_name" in the "f4-app" preferences on every state
 * change, on page show and when the view is created.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;
import com.nortetia.roav.spectrum.ui.view.DeviceAnimationView;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class F3ChargerConnectionFragment extends HomeSubFragment implements ConnectionView {
    private ConnectionPresenter presenter;
    private String remoteDeviceName;
    private SharedPrefs preferences;

    @BindView(R.id.charge_connection_device_name)
    TextView mDeviceNameText;

    @BindView(R.id.charge_connection_button)
    Button mConnectBtn;

    @BindView(R.id.charge_connection_error_tip)
    TextView mErrorTip;

    @BindView(R.id.deviceAnimationView)
    DeviceAnimationView deviceAnimationView;

    @BindView(R.id.charge_connection_scan_progress)
    ProgressBar progressBar;

    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_f3_connection;
    }

    /**
     * Animation codes differ from the state codes: state 0 uses animation 1, state 1 uses 3, and
     * states 2 and 3 both use 2. Any other value only hides the tip and refreshes the name.
     */
    @Override
    public void setConnectState(int connectionState) {
        // Hidden on every state change, so a failure message lasts only until the next state
        // arrives.
        mErrorTip.setVisibility(View.INVISIBLE);

        if (connectionState == 0) {
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(1);
            progressBar.setVisibility(View.GONE);
        } else if (connectionState == 2) {
            mConnectBtn.setText(R.string.connect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.GONE);
        } else if (connectionState == 1) {
            mConnectBtn.setText(R.string.connecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(3);
            progressBar.setVisibility(View.VISIBLE);
        } else if (connectionState == 3) {
            mConnectBtn.setText(R.string.disconnecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.VISIBLE);
        }
        refreshDeviceName();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        refreshDeviceName();
        deviceAnimationView.refreshDeviceView();
    }

    /**
     * Handles only state 0, using animation state 0 rather than setConnectState's 1, and leaves
     * the progress bar untouched.
     */
    @Override
    public void setConnectedState(int connectionState) {
        if (connectionState == 0) {
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(0);
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @OnClick(R.id.charge_connection_button)
    public void connectDevice() {
        mErrorTip.setVisibility(View.INVISIBLE);
        if (!BleSupport.getInstance(context).isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // FLAG_ACTIVITY_NEW_TASK is added only when the stored context is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Request code 10001 is matched in onActivityResult to continue with the connect.
            startActivityForResult(intent, 10001);
            AnalyticsTracker.trackEvent("undetermined", "BluetoothSetting");
        } else {
            presenter.connect();
        }
    }

    @Override
    public void showConnectFailed() {
        mErrorTip.setText(R.string.connect_fail);
        mErrorTip.setVisibility(View.VISIBLE);
        mConnectBtn.setText(R.string.connect);
        mConnectBtn.setEnabled(true);
        mDeviceNameText.setSelected(false);
        deviceAnimationView.setConnectState(2);
    }

    @Override
    public void showFailedTip() {
        // The tip activity is skipped in the CI environment.
        if (!AppConfig.isCiEnvironment()) {
            getActivity().startActivity(new Intent(getActivity(), ConnectionFailedTipActivity.class));
        }
    }

    private void refreshDeviceName() {
        // Depends on preferences, which onViewCreated assigns before its first call here.
        remoteDeviceName = preferences.getString("remote_device_name");

        mDeviceNameText.setText(remoteDeviceName);
    }

    @Override
    public void startAnimation() {
        deviceAnimationView.refreshDeviceView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(tag, "onActivityResult request" + requestCode + "result" + resultCode);
        // A declined or cancelled enable request leaves the connection untouched.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            presenter.connect();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for connectDevice's Bluetooth check and its intent flag decision.
        context = getContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter exists once the view was created. detach removes its BLE and EventBus
        // registrations.
        if (presenter != null) {
            presenter.detach();
        }
        if (deviceAnimationView != null) {
            deviceAnimationView.stopAnimation();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefs and presenter are created with every view, also when state is restored, as
        // onDestroyView detaches the presenter.
        preferences = SharedPrefs.getInstance(getContext(), "f4-app");
        presenter = new ConnectionPresenter(this);
        // Shows the saved name straight away, before any state callback reaches the page.
        refreshDeviceName();
    }
}
