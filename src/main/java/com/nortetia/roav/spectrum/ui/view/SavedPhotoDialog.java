/*
 * Dialog that shows the photo saved as RecordPicture.jpg in the app's external cache directory,
 * together with its capture time. onCreate binds the views, builds the file and its path and
 * creates a main-looper handler, then calls loadPhoto, which needs all of these set first. The
 * close view goes through DismissListener, and a touch outside or the back key also cancels the
 * dialog.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseDialog;
import com.nortetia.roav.spectrum.ui.findcar.PhotoUtils;
import com.nortetia.roav.spectrum.ui.findcar.TimeFormatter;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.io.File;
import java.util.Date;

public class SavedPhotoDialog extends BaseDialog {

    private static final String TAG = SavedPhotoDialog.class.getSimpleName();

    private File photoFile;
    private String photoPath;
    private ImageView photoView;
    private TextView photoTimeText;
    private Handler mainHandler;

    public SavedPhotoDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The clicked view is ignored; any call dismisses the dialog.
     */
    final void dismissOnClick(View v) {
        dismiss();
    }

    // Decodes the photo off the main thread, then shows it with its capture time
    private void loadPhoto() {
        // A missing file dismisses the dialog at once, before any thread starts.
        if (!photoFile.exists()) {
            dismiss();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs on a new background thread, and the result is handed to the
                    // main thread through mainHandler because views may only be changed there.
                    final Bitmap bitmap = PhotoUtils.loadScaledBitmap(photoPath);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap leaves the dialog open with an empty image and the
                            // time text unchanged.
                            if (bitmap != null) {
                                photoView.setImageBitmap(bitmap);

                                String time = PhotoUtils.getExifDateTime(photoPath);
                                AppLogger.debug(TAG, "time " + time);
                                // Without an EXIF time the time text stays untouched; a time that
                                // TimeFormatter cannot parse is shown as it stands, otherwise it
                                // is reformatted through TimeFormatter.formatDateTime.
                                if (time != null) {
                                    Date photoDate = TimeFormatter.parseDateTime(time);
                                    AppLogger.debug(TAG, "photoDate " + photoDate);
                                    if (photoDate == null) {
                                        photoTimeText.setText(time);
                                    } else {
                                        photoTimeText.setText(TimeFormatter.formatDateTime(getContext(), photoDate));
                                    }
                                }

                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_photo);
        photoTimeText = findViewById(R.id.photo_take_time);
        photoView = findViewById(R.id.save_photo);
        findViewById(R.id.close).setOnClickListener(DismissListener.create(this));
        photoFile = new File(getContext().getExternalCacheDir(), "RecordPicture.jpg");
        photoPath = photoFile.getAbsolutePath();
        mainHandler = new Handler(Looper.getMainLooper());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        loadPhoto();
    }
}
