/*
 * Robolectric test of the parking photo on the home screen. A paired charger is unplugged so that
 * a spot is recorded, the photo button starts the camera intent, and the test writes a JPEG to
 * that intent's output URI and returns RESULT_OK. The photo screen is built from the intent home
 * starts; reopening home then shows SavedPhotoDialog, and the delete button removes the file
 * ParkingLocationStore points to. The steps must run in this order, since each relies on the photo
 * saved by the one before.
 */
package com.nortetia.roav.spectrum.findcar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.ui.findcar.RecordPictureActivity;
import com.nortetia.roav.spectrum.ui.view.SavedPhotoDialog;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F5: the parking photo, taken by the camera app, viewed, shown on the next app open, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ParkingPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /**
     * Builds the photo screen from the last intent home started, so it must be called right after
     * the click that starts it.
     */
    private static RecordPictureActivity photoScreen(HomeActivity home) {
        return Robolectric.buildActivity(RecordPictureActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void takeViewReopenAndDeleteThePhoto() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        // Storage is mounted and the camera permission granted before home opens, so the click
        // below starts the capture intent that the next lines assert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Parking.openHome();
        Parking.unplug(charger);
        // Gives the work started by the unplug 15 s of main-looper time before the photo button is
        // used.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

        home.findViewById(R.id.picture_take).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera app here: the image goes to the URI the app put in
        // EXTRA_OUTPUT, so the app later reads these bytes.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 40×30 bitmap compressed as JPEG at quality 90 is enough for the photo screen to
            // decode a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so the app can only find the photo through the EXTRA_OUTPUT
        // file.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.success_record_photo), ShadowToast.getTextOfLatestToast());
        ImageView picture = photoScreen(home).findViewById(R.id.record_picture);
        // The image is set on the view asynchronously, so the looper is idled until the drawable
        // appears rather than only once.
        MainLooper.idleUntil(() -> picture.getDrawable() != null);

        // A second home opened while the photo exists greets the user with SavedPhotoDialog.
        Parking.openHome();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SavedPhotoDialog);

        // With a photo saved, the same button now starts RecordPictureActivity, not the camera.
        home.findViewById(R.id.picture_take).performClick();
        RecordPictureActivity screen = photoScreen(home);
        screen.findViewById(R.id.deleteBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        File photo = ParkingLocationStore.getInstance().getPictureFile();
        assertFalse(photo.exists());
    }
}
