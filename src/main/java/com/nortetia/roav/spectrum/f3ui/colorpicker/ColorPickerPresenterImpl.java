/*
 * Mediates between the color screen and the LED: reads and writes the saved color in device
 * preferences, pushes it to the view on creation and on each LedStateEvent, and forwards colors to
 * LedController when connected and the LED is open. It registers with EventBus in its constructor,
 * so release must be called to unregister it.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorPickerPresenterImpl implements ColorPresenter {
	private static final String TAG = ColorPickerPresenterImpl.class.getSimpleName();
	private final ColorPickerContract view;
	private final Context context;
	private final BleManager bleManager;
	BleCharacteristic characteristic;

	public ColorPickerPresenterImpl(ColorPickerContract view) {
		this.view = view;
		context = VivaApplication.getAppContext();
		bleManager = BleManager.getInstance();
		// The two UUID strings select the characteristic that previewColor checks.
		characteristic = bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");

		// With no saved color, the blue resource is used.
		int color = DeviceSpHelper
						.getDevicePrefs(context)
						.getInt("set_color", context.getResources().getColor(R.color.blue));
		view.setColor(color);
		// Registered after the first setColor, so the view already shows the saved color when
		// events start arriving.
		EventBus.getDefault().register(this);
	}

	@Override
	public void turnOnLed() {
		LedController.getInstance().openLed();
	}

	@Override
	public void previewColor(int color) {
		AppLogger.debug(TAG, "onChargeColorChanging:" + color);

		boolean ledOn = bleManager.isConnected() && LedController.getInstance().getLedOpen();
		// only touch the characteristic when the LED can take the color
		if (ledOn && (characteristic == null || characteristic.getState() == 0)) {
			LedController.getInstance().setColor(color);
		}
	}

	@Override
	public void saveColor(int color, boolean changing) {
		// Persists first, so the color is kept even when the LED is off or disconnected, and
		// onLEDStateChange shows it again later.
		DeviceSpHelper
						.getDevicePrefs(context)
						.putInt("set_color", color)
						.apply();
		if (bleManager.isConnected() && LedController.getInstance().getLedOpen()) {
			LedController.getInstance().setColor(color);
		}
	}

	@Override
	public void release() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onDisconnectAlertChange(DisconnectAlertEvent ev) {
		view.updateLearnMoreVisibility();
	}

	@Subscribe
	public void onLEDStateChange(LedStateEvent ev) {
		// Re-reads the saved color rather than trusting the view; the fragment's setColor switches
		// to the UI thread itself, so this handler may run on the posting thread.
		int color = DeviceSpHelper
						.getDevicePrefs(context)
						.getInt("set_color", context.getResources().getColor(R.color.blue));
		view.setColor(color);
	}
}
