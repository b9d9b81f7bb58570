/*
 * Feeds a VoltageView with voltage readings from two sources: a history load in refresh and live
 * EventBus events. The constructor registers on the default EventBus, so onDestroy must be called
 * to unregister. refresh reads the remote device address from the f4-app preferences and
 * subscribes to VoltageUtils.loadVoltageHistory. Live single readings are kept in lastVoltage, so
 * a later history load does not replace them in the badge.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observer;

import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.f3ui.voltage.result.VoltageEntityResult;
import com.nortetia.roav.spectrum.f3ui.voltage.result.VoltageListResult;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoltagePresenterImpl implements VoltagePresenter {

    private static final String TAG = VoltagePresenterImpl.class.getSimpleName();

    private final SharedPrefs preferences;
    private String deviceAddress;
    private VoltageEntity lastVoltage;
    /**
     * Window used to filter lists that arrive through onVoltageListChange; setDays updates it.
     */
    private int days = 7;
    private VoltageView view;
    private Context context;

    public  VoltagePresenterImpl(VoltageView view){
        this.view = view;
        context = VivaApplication.getContext();
        preferences = SharedPrefs.getInstance(context, "f4-app");
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        deviceAddress = preferences.getString("remote_device_address");
        // Without a stored address nothing is loaded and the view is not called.
        if(deviceAddress != null) {
            VoltageUtils.loadVoltageHistory(deviceAddress).subscribe(new Observer<List<VoltageEntity>>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }

                public void handleVoltageList(List<VoltageEntity> resBeanList) {
                    if (resBeanList == null){
                        Log.e(TAG, "refreshVoltageData  onNext null");
                    } else {
                        Log.e(TAG, "refreshVoltageData  onNext " + resBeanList.size());
                    }
                    if (resBeanList != null && !resBeanList.isEmpty()) {
                        // The newest history entry is shown only until a live reading has arrived
                        // through onVoltageChange.
                        if (lastVoltage == null) {
                            Log.e(TAG, "refreshVoltageData  updateLastVoltage ");
                            view.showVoltage(resBeanList.get(0));
                        }
                    }
                    // Called even for null or empty lists; the view decides whether to ignore
                    // them.
                    view.showVoltageList(resBeanList);
                }

                @Override
                public void onNext(List<VoltageEntity> o) {
                    handleVoltageList(o);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Errors are only logged, so the view keeps whatever it showed before.
                    Log.e(TAG, "refreshVoltageData onError" + throwable.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void setDays(int days) {
        this.days = days;
        // Reloads the history at once; the new days value filters only later list events.
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the view can update widgets directly. A null entity in the
     * event is passed through unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoltageChange(VoltageEntityResult result) {
        AppLogger.debug(TAG, "onVoltageChange");
        lastVoltage = result.getVoltageEntity();
        view.showVoltage(lastVoltage);
    }

   @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoltageListChange(VoltageListResult result) {
        AppLogger.debug(TAG, "onVoltageListChange");
        // Trims the incoming list to the last days before handing it to the view.
        view.showVoltageList(VoltageUtils.filterRecentVoltages(result.getVoltageList(), days));
   }

}
