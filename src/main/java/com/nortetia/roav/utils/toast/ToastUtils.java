/*
 * Shows toasts built from the caller's application context, short for a string resource id or any
 * text and long only for text; each call makes a new Toast and shows it at once.
 */
package com.nortetia.roav.utils.toast;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * toast显示工具类
 */

public final class ToastUtils {

    private static long lastToastTime = 0;


    /**
     * Both factories pass the application context, so the toast holds that context rather than the
     * one passed in, such as an Activity.
     */
    private static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }

    private static Toast makeToast(Context context, CharSequence resStr, int duration) {
        return Toast.makeText(context.getApplicationContext(), resStr, duration);
    }

    public static void showToast(Context context, @StringRes int resId) {
        makeToast(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, CharSequence resStr) {
        makeToast(context, resStr, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, CharSequence resStr) {
        makeToast(context, resStr, Toast.LENGTH_LONG).show();
    }
}
