/*
 * Shows the stored parking photo and lets the user delete it. The file comes from
 * ParkingLocationStore and is decoded off the main thread, then shown when ready. Deleting it
 * posts PhotoExistEvent and closes the screen.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.findcar.event.PhotoExistEvent;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {

    private File pictureFile;

    private void loadPicture() {
        pictureFile = ParkingLocationStore.getInstance().getPictureFile();
        // When there is no file, or the path no longer exists, no thread starts and the image view
        // keeps the content its layout gave it.
        if (pictureFile != null && pictureFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The decode runs on a plain background thread, and only setImageBitmap is
                    // posted back, because views may be touched only on the UI thread.
                    final Bitmap bitmap = PhotoUtils.loadScaledBitmap(pictureFile.getAbsolutePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap means decoding failed, so the view is left unchanged.
                            if (bitmap != null) {
                                recordPicture.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }).start();
        }


    }

    @BindView(R.id.record_picture)
    ImageView recordPicture;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_record_picture;
    }

    @OnClick(R.id.backBtn)
    public void backBtn() {
        finish();
    }

    @OnClick(R.id.deleteBtn)
    public void deleteBtn() {
        FileUtils.deleteFile(pictureFile);
        // PhotoExistEvent(false) tells subscribers that the picture is gone.
        EventBus.getDefault().post(new PhotoExistEvent(false));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPicture();
        getSupportActionBar().hide();
    }
}
