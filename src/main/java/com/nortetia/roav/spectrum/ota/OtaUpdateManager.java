/*
 * Checks a server for firmware upgrades for the connected device and keeps the outcome in
 * per-device preferences. checkUpdate, or checkUpdateForCurrentVersion after reading the stored
 * version, calls requestUpdate. requestUpdate posts the device serial, hardware type and version
 * as JSON through NetManager. A successful reply is cached in ConnectionCache, stored as the
 * need_update_firmware flag and broadcast as an UpdateFlagEvent, then passed to the caller's
 * Subscriber; the one in checkUpdate posts it as an UpdateDataEvent. The inOta flag, set through
 * setInOta, stops both the request and the delivery of its result while an update is in progress.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.netnew.NetManager;
import com.nortetia.roav.base.netnew.Request2;
import com.nortetia.roav.base.netnew.ResponseCallback;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.ConnectionCache;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.VersionUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class OtaUpdateManager {

    public static int versionCode;
    public static int testIndex;
    /**
     * Process-wide instance created lazily by getInstance; the constructor is private so every
     * caller shares the same inOta flag.
     */
    private static OtaUpdateManager instance;
    /**
     * Set from outside through setInOta; while true, checkUpdate neither sends a request nor
     * forwards a late reply.
     */
    private boolean inOta;

    private OtaUpdateManager() {

    }

    /**
     * Checks for null, then checks again under the class lock, so two threads racing on the first
     * call still build only one manager.
     */
    public static OtaUpdateManager getInstance() {
        if (instance == null) {
            synchronized (OtaUpdateManager.class) {
                if (instance == null) {
                    instance = new OtaUpdateManager();
                }
            }
        }
        return instance;
    }


    private SharedPrefs getPreferences() {
        return DeviceSpHelper.getDevicePrefs(VivaApplication.getContext());
    }

    public String getFirmwareVersion() {
        return getPreferences().getString("firmware_version");
    }

    /**
     * Passive check: the reply is not returned to the caller but reaches any listener as an
     * UpdateDataEvent on the default EventBus.
     */
    public void checkUpdate(int versionCode) {


        if (inOta) {
            AppLogger.warn("CheckUpdatemanager","isInOTA");
            return;
        }
        AppLogger.warn("CheckUpdatemanager","checkUpdateNagetive: " + versionCode);

        requestUpdate(versionCode, "check_passive_transation", new Subscriber<UpdateDataResponse>(){

            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(UpdateDataResponse updateDataResponse) {
                AppLogger.warn("CheckUpdatemanager","onNext");
                // Checked again on the reply because an update may have started while the request
                // was in flight; in that case the result is dropped.
                if (inOta) {
                    AppLogger.warn("CheckUpdatemanager","isInOTA");
                    return;
                }
                EventBus.getDefault().post(new UpdateDataEvent(updateDataResponse));

            }

            // Failures are only logged here; requestUpdate has already sent them to analytics.
            @Override
            public void onError(Throwable t) {
                AppLogger.warn("CheckUpdatemanager","onError");
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Sends one upgrade query for the given version. The callback, which may be null, receives
     * onNext then onComplete on success, or onError with the server message on failure; it never
     * gets both.
     */
    public void requestUpdate(int versionCode, String transactionType, Subscriber<UpdateDataResponse> callback) {


        String url = AppConfig.roavCamUrl + "v1/roav/upgrade/app/fetch-app-upgrade";
        SharedPrefs preferences = DeviceSpHelper.getDevicePrefs(VivaApplication.getContext());
        String device_code = preferences.getString("f3_device_sn");
        // A serial that fails VersionUtils' check is replaced by a fixed code, so the request
        // still goes out with a device code.
        if (!VersionUtils.isValidDeviceCode(device_code)) {

            device_code = "R5121X0000001111";

        }
        String device_type = preferences.getString("deviceHardWare");
        AppLogger.warn("CheckUpdatemanager", "device_type:" + device_type);
        AppLogger.warn("CheckUpdatemanager", "roavcam_sn:" + device_code);
        AppLogger.warn("CheckUpdatemanager", "version:" + versionCode);
        // Start time captured so both result branches can report the round-trip time in
        // milliseconds to analytics.
        final long startTime = System.currentTimeMillis();

        JsonDataRequest jsonDataRequest = new JsonDataRequest(transactionType, device_type, "", "", device_code, versionCode);


        // AuthRequestBuilder has already put the auth token into the params; addCommonParams adds
        // the shared parameters on top of it before the JSON body is set.
        final Request2<UpdateRequest,UpdateDataResponse> request = new AuthRequestBuilder<>()
                .setUrl(url)
                .setTimeout(5)
                .setRequestType(Request2.RequestType.Rest)
                .setMethod(Request2.HttpMethod.Post)
                .addCommonParams()
                .setBody(jsonDataRequest)
                .setResponseFormat(Request2.ResponseFormat.Json)
                .setResponseClass(UpdateDataResponse.class)
                .setRequestClass(UpdateRequest.class)
                .setCallback(new ResponseCallback<UpdateRequest,UpdateDataResponse>() {

                    @Override
                    public boolean onError(int code, String msg) {
                        // Reports the error code, message and elapsed milliseconds under the
                        // check-version event before notifying the caller.
                        AnalyticsTracker.trackEventDetail("Roav", "check-version", String.valueOf(code),
                                msg, String.valueOf((System.currentTimeMillis() - startTime)));
                        if (callback != null) {
                            AppLogger.debug("CheckUpdatemanager","onFail: " + msg);
                            callback.onError(new Exception(msg));
                        }
                        return false;
                    }

                    @Override
                    public boolean onSuccess(UpdateRequest request, UpdateDataResponse response){

                        // Caches the whole reply under a key that includes the remote device
                        // address, so each paired device has its own cached result.
                        ConnectionCache.putConnection("checkUpdateKey" + DeviceSpHelper.getRemoteDeviceAddress(VivaApplication.getContext()), response);
                        AnalyticsTracker.trackEventDetail("Roav", "check-version",
                                String.valueOf(response.res_code), null, String.valueOf((System.currentTimeMillis() - startTime)));
                        AppLogger.debug("CheckUpdatemanager", "check update " + response);

                        // A non-null full_package is the only sign of an available upgrade; the
                        // stored flag and the posted event always agree, and both are rewritten on
                        // every successful reply.
                        if (response.full_package != null){
                            setNeedUpdateFirmware(true);
                            EventBus.getDefault().post(new UpdateFlagEvent(true));
                        }else {
                            setNeedUpdateFirmware(false);
                            EventBus.getDefault().post(new UpdateFlagEvent(false));
                        }

                        if (callback != null) {
                            callback.onNext(response);
                            callback.onComplete();
                        }

                        return false;
                    }


                }).build();

        NetManager.send(request);

    }

    /**
     * Stores the flag and the formatted version in one commit, so readers never see one value
     * updated without the other.
     */
    public void saveFirmwareVersion(int versionCode, boolean needUpdate) {
        SharedPrefs pref = DeviceSpHelper.getDevicePrefs(VivaApplication.getContext());
        pref.putBoolean("need_update_firmware", needUpdate);
        pref.putString("firmware_version", VersionUtils.formatVersionCode(versionCode));
        pref.commit();

    }

    public void setInOta(boolean inOta) {
        this.inOta = inOta;
    }

    /**
     * Returns 0 when the stored version string is missing or VersionUtils cannot parse it, because
     * the exception is swallowed and the initial value stays.
     */
    public int getFirmwareVersionCode() {
        String verison = getPreferences().getString("firmware_version");
        int versionCode = 0;
        try {
            versionCode = VersionUtils.parseVersionCode(verison);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Writes only the flag and leaves the stored firmware version as it is.
     */
    public void setNeedUpdateFirmware(boolean needUpdateFirmware) {
        SharedPrefs pref = DeviceSpHelper.getDevicePrefs(VivaApplication.getContext());
        pref.putBoolean("need_update_firmware", needUpdateFirmware);
        pref.commit();
    }

    /**
     * 检测当前版本是否能升级系统
     */
    public void checkUpdateForCurrentVersion() {
        // With no stored version this asks the server about version 0.
        int currentVersion = getFirmwareVersionCode();
        checkUpdate(currentVersion);
    }


    /**
     * Defaults to false when no check has stored a result for this device yet.
     */
    public boolean isNeedUpdateFirmware() {

        SharedPrefs pref = DeviceSpHelper.getDevicePrefs(VivaApplication.getContext());
        return pref.getBoolean("need_update_firmware", false);
    }
}
