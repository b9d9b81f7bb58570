/*
 * Gives static access to resources through the application object, posts notifications, and shows
 * dialogs that send the user to location or app settings. The location dialogs come in an activity
 * form and a fragment form that differ only in which component starts the settings screen and so
 * receives its result under request code 100.
 */
package com.nortetia.roav.spectrum.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;

public class UiHelper {
    public static Context getAppContext() {
        // The resource helpers below all resolve against this application context, not an
        // activity.
        return VivaApplication.getInstance();
    }

    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(getAppContext(), colorResId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static void showNotification(int notificationId, String title, String contentText, String bigContentText, PendingIntent contentIntent) {
        // Same as the styled variant but without the expanded big-text style.
        showStyledNotification(notificationId, title, contentText, bigContentText, contentIntent, false);
    }

    public static void showStyledNotification(int notificationId, String title, String contentText, String bigContentText, PendingIntent contentIntent, boolean useBigTextStyle) {
        Context context = VivaApplication.getContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes any notification already shown under this id before the new one
        // is posted.
        mNotificationManager.cancel(notificationId);
        // The shown title is contentText and the body is bigContentText; auto-cancel dismisses the
        // notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentText(bigContentText)
                .setContentTitle(contentText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        if (useBigTextStyle) {
            // The big-text style lets the expanded notification show the whole bigContentText
            // instead of one truncated line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(bigContentText);
            builder.setStyle(style);
        }

        // From Lollipop the dedicated notification icon is tinted with bg_main; older versions
        // fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon);
            builder.setColor(VivaApplication.getContext().getResources().getColor(R.color.bg_main));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        try {
            mNotificationManager.notify(notificationId, builder.build());
        } catch (Exception ex) {
        }
    }

    public static void showLocationDialog(final Activity activity, String messageTxt, DialogInterface.OnClickListener negativeButtonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.location_setting));
        builder.setMessage(messageTxt);
        // Not cancelable, so the user must pick a button; a null negative listener just dismisses.
        builder.setCancelable(false);

        builder.setPositiveButton(activity.getString(R.string.enable_location), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens system location settings; the result returns to the activity's
                // onActivityResult with request code 100.
                activity.startActivityForResult(gpsOptionsIntent, 100);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.later), negativeButtonClick);
        // Showing a dialog on a destroyed activity fails with a window token error, so the dialog
        // is skipped then.
        if (!activity.isDestroyed()) builder.show();
    }

    public static void showLocationDialogForFragment(final Fragment fragment, String messageTxt, DialogInterface.OnClickListener negativeButtonClick) {
        // The fragment must be attached, since its activity supplies the strings and hosts the
        // dialog.
        String title = fragment.getActivity().getString(R.string.location_setting);
        String positiveText = fragment.getActivity().getString(R.string.enable_location);
        showLocationDialogInternal(fragment, title, positiveText, messageTxt, negativeButtonClick);
    }

    public static void showLocationDialogInternal(final Fragment fragment, String title, String positiveText, String messageTxt, DialogInterface.OnClickListener negativeButtonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(title);
        builder.setMessage(messageTxt);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from the fragment so that its own onActivityResult receives request code
                // 100.
                fragment.startActivityForResult(gpsOptionsIntent, 100);
            }
        });
        builder.setNegativeButton(fragment.getActivity().getString(R.string.later), negativeButtonClick);
        if (!fragment.getActivity().isDestroyed()) builder.show();
    }

    public static void showPermissionDialog(final Activity activity, String title, String message) {
        // Not cancelable; only the grant button acts, while the later button just closes the
        // dialog.
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText(activity.getText(R.string.grant_permission))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Opens this app's details settings page so the user can grant the
                        // permission by hand.
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // package plus this app's package name is the URI form the details screen
                        // expects.
                        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(i);
                    }
                })
                .negativeText(activity.getText(R.string.later)).cancelable(false).build().show();
    }
}
