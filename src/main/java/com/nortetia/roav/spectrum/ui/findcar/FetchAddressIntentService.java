/*
 * Reverse-geocodes the stored parked position on the IntentService worker thread and saves the
 * resulting address text. It reads the position from ParkingLocationStore, asks Geocoder for one
 * address, joins its lines, and passes the string to setParkedNameIfMatch together with the
 * position it was resolved from. Every path, including no parked position, a geocoder failure or
 * an empty result, ends by posting LatLngParsedEvent, so listeners hear back each time. The
 * incoming intent's contents are not used.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import com.nortetia.roav.spectrum.util.AppLogger;

public class FetchAddressIntentService extends IntentService {


    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Stays empty unless an exception was caught; the check below relies on this to log "no
        // address found" only when the lookup itself succeeded.
        String errorMessage = "";
        LatLng latLng = ParkingLocationStore.getInstance().getParkedLatLng();
        if (latLng == null) {
            AppLogger.error("not parked latLng");
            EventBus.getDefault().post(new LatLngParsedEvent());
            return;
        }
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "service not available";
            AppLogger.error("FetchAddressIntentService", errorMessage);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid latlng";
            AppLogger.error("FetchAddressIntentService",
                    errorMessage + ". " +
                            "Latitude = " + latLng.latitude +
                            ", Longitude = " + latLng.longitude);
        }

        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                AppLogger.error("FetchAddressIntentService", "no address found");
            }
        } else {
            Address address = addresses.get(0);
            StringBuilder address_fragments = new StringBuilder();
            ArrayList<String> fragments = new ArrayList<>();

            // Fetch the address lines using getAddressLine.
            if (Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())) {
                for (int j = address.getMaxAddressLineIndex(); j >= 0; j--) {
                    address_fragments.append(address.getAddressLine(j));
                    if (j != 0) {
                        address_fragments.append(",");
                    }
                }
            } else {
                for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                    address_fragments.append(address.getAddressLine(j));
                }
            }
            AppLogger.warn("FetchAddressIntentService", "address found");
            ParkingLocationStore.getInstance().setParkedNameIfMatch(latLng, address_fragments.toString());
        }
        EventBus.getDefault().post(new LatLngParsedEvent());
    }
}
