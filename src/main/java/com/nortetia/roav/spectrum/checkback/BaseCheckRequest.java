/*
 * Base for the check and record requests. It holds the fields that all of them share and fills
 * them from app state in initBaseCheckData. CheckBackManager calls initBaseCheckData before it
 * sends each request as a POST body. Subtypes pass their transaction name to BaseRequest through
 * the constructor.
 */
package com.nortetia.roav.spectrum.checkback;

import android.content.Context;

import com.nortetia.roav.base.netnew.BaseRequest;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.ota.OtaUpdateManager;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.VersionUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public abstract class BaseCheckRequest extends BaseRequest {
	String app_type;
	String rom_version;
	String statistics_client_id;
	String device_type;
	String sn;

	public BaseCheckRequest(String type) {
		super(type);
	}

	private String getClientId() {
		SharedPrefs preferences = SharedPrefs.getInstance(VivaApplication.getAppContext(), "account");
		return preferences.getString("user_id");
	}


	/**
	 * device_type and sn come from the device-preference keys that ChargerBleController writes.
	 * The method returns this, so it can be chained.
	 */
	public BaseCheckRequest initBaseCheckData(Context context) {
		SharedPrefs sp = DeviceSpHelper.getDevicePrefs(VivaApplication.getAppContext());
		this.app_type = "RoavSpectrum";
		this.rom_version = OtaUpdateManager.getInstance().getFirmwareVersion();
		this.statistics_client_id = getClientId();
		this.device_type = sp.getString("deviceHardWare");
		this.sn = sp.getString("f3_device_sn");
		// A serial that fails VersionUtils.isValidDeviceCode is replaced with a fixed fallback
		// serial before sending.
		if (!VersionUtils.isValidDeviceCode(this.sn)) {
			this.sn = "R5121X0000001111";
		}

		return this;
	}
}
