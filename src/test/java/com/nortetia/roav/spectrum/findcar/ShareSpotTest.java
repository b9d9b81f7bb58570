/*
 * Robolectric test of sharing the parked spot from the find-car tab. After parking, the share
 * button is clicked, services and the looper are run, and the text of the ACTION_SEND intent is
 * checked. The GeocoderAt shadow supplies the address: at first there is none, so the text is the
 * map link alone; then one is set at the parked coordinates, so its line is appended in
 * parentheses.
 */
package com.nortetia.roav.spectrum.findcar;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F8: the parked spot shared from the find-car tab, with its address when the geocoder finds one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareSpotTest.GeocoderAt.class)
public class ShareSpotTest {

    /**
     * Robolectric's own Geocoder shadow keeps its addresses per Geocoder, out of reach of the one the
     * app makes; this one gives every Geocoder the address put here, for its own place only.
     */
    @Implements(Geocoder.class)
    public static class GeocoderAt {
        /**
         * Static, so every Geocoder the app creates sees the same value; null means no place has
         * an address.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exact double equality is used, so the address is returned only for the very
            // coordinates it was given (40.7128, -74.006 here); any other query gets an empty
            // list, and maxResults plays no part.
            return address != null && address.getLatitude() == latitude && address.getLongitude() == longitude
                    ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /**
     * Clicks share, runs services and the looper, and takes the next started intent, which must be
     * ACTION_SEND; its EXTRA_TEXT is returned.
     */
    private static String share(HomeActivity home) {
        home.findViewById(R.id.park_share).performClick();
        PairedCharger.startServices();
        Parking.idle();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTheSpotAndItsAddressWhenFound() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        Parking.park(charger, 40.7128, -74.006);
        assertTrue(home.findViewById(R.id.park_share).isShown());

        // The link carries the coordinates as they were passed to park, joined by '+'.
        String spot = "This is my car's location:https://www.google.com/maps?q=40.7128+-74.006";
        assertEquals(spot, share(home));
        GeocoderAt.address = new Address(Locale.US);
        GeocoderAt.address.setLatitude(40.7128);
        GeocoderAt.address.setLongitude(-74.006);
        GeocoderAt.address.setAddressLine(0, "1 Centre St, New York");
        // Once the geocoder knows the spot, the same text is followed by its first address line in
        // parentheses.
        assertEquals(spot + " (1 Centre St, New York)", share(home));
    }
}
