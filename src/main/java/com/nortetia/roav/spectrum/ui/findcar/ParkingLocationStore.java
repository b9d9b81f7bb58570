/*
 * Holds the parked car's position, its optional place name, the distance unit and the photo file
 * for the whole app. The position is persisted in ConnectionCache under a key built from the
 * stored remote device address. It is loaded once when the singleton is created. Each save or
 * clear posts a ParkLocationEvent, which FindCarPresenter uses to recompute distance. The unit is
 * persisted in prefs and announced with DistanceUnitEvent. Without a stored device address,
 * positions live only in memory and saves post no event.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.ui.findcar.event.DistanceUnitEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.ParkLocationEvent;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.ConnectionCache;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.io.File;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

public class ParkingLocationStore {

    private static final String TAG = ParkingLocationStore.class.getSimpleName();

    /**
     * Unit codes persisted under the distanceUnit pref; feet is the default when nothing is
     * stored.
     */
    public static int UNIT_FEET = 0;
    public static int UNIT_METERS = 1;

    private File pictureFile;
    private LatLng parkedLatLng = null;
    public int distanceUnit = UNIT_FEET;
    /**
     * Cleared whenever the position is saved or cleared, and set only by setParkedNameIfMatch.
     */
    private String parkedName = null;

    private final Context context = VivaApplication.getInstance();
    private final SharedPrefs prefs = SharedPrefs.getInstance(context, "f4-app");


    private ParkingLocationStore() {
        // The key is read once at construction, so a different device address saved later is
        // picked up only by subsequent saves and clears.
        String parkedKey = buildParkedKey();
        if (parkedKey != null) {
            // The TypeToken tells the cache which type to deserialize the stored position as.
            Type token = new TypeToken<LatLng>() {}.getType();
            parkedLatLng = ConnectionCache.getConnection(parkedKey, token);
        }
        AppLogger.debug(TAG, " init parkedKey:" + parkedKey + ":latlng:" + parkedLatLng);
        distanceUnit = prefs.getInt("distanceUnit", UNIT_FEET);
    }

    private String buildParkedKey() {
        String remoteDeviceAddr = prefs.getString("remote_device_address");
        // The key is specific to each device, so each paired device keeps its own parked position;
        // it is null when no address is stored.
        return remoteDeviceAddr == null ? null :
                "parking_lat_lang" + remoteDeviceAddr;
    }

    public static ParkingLocationStore getInstance() {
        return ParkingLocationHolder.instance;
    }

    /**
     * commit() writes synchronously. The DistanceUnitEvent then prompts subscribers to redraw
     * distances in the new unit.
     */
    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
        prefs.putInt("distanceUnit", this.distanceUnit).commit();
        EventBus.getDefault().post(new DistanceUnitEvent());
    }

    public void saveParkedLocation(LatLng latlng) {
        // Uses a default accuracy of 10.
        saveParkedLocationWithAccuracy(latlng, 10);
    }


    public void saveParkedLocationWithAccuracy(LatLng latlng, int accuracy) {
        AppLogger.debug(TAG, "savedLatLang");
        parkedLatLng = latlng;
        parkedName = null;  //reset name
        String parkedKey = buildParkedKey();
        // Without a device key, the position stays in memory only: nothing is cached, no accuracy
        // is stored and no event is posted.
        if (parkedKey != null) {
            ConnectionCache.putConnection(parkedKey, latlng);
            DeviceSpHelper.getDevicePrefs(context).putInt("record_location_accuracy", accuracy).apply();
            EventBus.getDefault().post(new ParkLocationEvent(parkedLatLng));
        }
    }

    public void setParkedNameIfMatch(LatLng latlng, String name) {
        // Requires an exact coordinate match via Double.compare, so a name resolved for an older
        // position is dropped once the car has been saved somewhere else.
        if (parkedLatLng != null
                && latlng != null
                && Double.compare(parkedLatLng.latitude, latlng.latitude) == 0
                && Double.compare(parkedLatLng.longitude, latlng.longitude) == 0) {
            parkedName = name;
        }
    }

    public LatLng getParkedLatLng() {
        return parkedLatLng;
    }

    public void clearParkedLocation() {
        String key = buildParkedKey();
        AppLogger.debug(TAG, "deleteLocation :" + key);
        if (key != null) {
            ConnectionCache.clearConnection(key);
        }
        parkedLatLng = null;
        parkedName = null;   //reset name
        // Posted even when no key exists, so subscribers always learn that the position is gone.
        EventBus.getDefault().post(new ParkLocationEvent(null));
    }

    public String getParkedName() {
        return parkedName;
    }

    public boolean hasPicture() {
        // True only when the file path can be built and the file currently exists on disk.
        return getPictureFile() != null && getPictureFile().exists();
    }


    public File getPictureFile() {
        if (pictureFile == null) {
            // Without external cache storage, this returns null and nothing is cached, so the next
            // call tries again.
            if (context.getExternalCacheDir() == null) {
                return null;
            }
            pictureFile = new File(context.getExternalCacheDir(), "RecordPicture.jpg");
        }
        return pictureFile;
    }


    public int getDistanceUnit() {
        return distanceUnit;
    }

    static class ParkingLocationHolder {
        static ParkingLocationStore instance = new ParkingLocationStore();
    }


}
