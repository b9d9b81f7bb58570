/*
 * Static helpers for parking photos. One decodes a file at a quarter of its width and height and
 * rotates it upright from its EXIF orientation. The other two read EXIF fields and fall back to
 * defaults when the file cannot be read.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

    public static Bitmap loadScaledBitmap(String path) {
        File file = new File(path);
        Context mContext = VivaApplication.getAppContext();
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.fromFile(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills options with the image size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A sample size of 4 divides each side by 4, so a 4000 by 3000 photo decodes as 1000
            // by 750, which is a sixteenth of the pixels.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            Bitmap srcBitmap;
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                srcBitmap = BitmapFactory.decodeStream(in, null, options);
            }
            int degree = getExifOrientation(path);
            Matrix newMm = new Matrix();
            newMm.postRotate(degree);
            // Rotates with filtering by the EXIF angle. Any failure, including a decode that
            // yields null, is caught and the method returns null.
            bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), newMm, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取图片的旋转角度
     */
    public static int getExifOrientation(String path) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            AppLogger.error("exif", "orientation" + ori);
            // Only the three plain rotations map to an angle. Normal, unknown, mirrored and
            // transposed orientations give 0, as does an unreadable file.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        }

        return degree;
    }

    public static String getExifDateTime(String path) {
        String dateTime = null;
        // Returns null for a null path, an unreadable file, or a file without a DateTime tag.
        if (path != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dateTime;
    }

}
