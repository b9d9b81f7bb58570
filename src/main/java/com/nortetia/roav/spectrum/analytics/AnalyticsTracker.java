/*
 * Sends analytics events and user properties to Firebase Analytics through one shared static
 * instance that init sets. Each event method builds or fills a parameter Bundle, logs it with
 * logEvent and writes a debug line. Every method first checks the instance and does nothing while
 * it is null, so calls made before init are dropped, not queued.
 */
package com.nortetia.roav.spectrum.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortetia.roav.spectrum.util.AppLogger;

/**
 * Utils:埋点工具
 */
public final class AnalyticsTracker {
    /**
     * Null until init runs; the null check in each method depends on this.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Call once, early; until then every tracking call does nothing.
     */
    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs under the event name given by name, and repeats type and name as the content_type and
     * item_id parameters.
     */
    public static void trackEvent(String type, String name) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", type);
            bundle.putString("item_id", name);
            firebaseAnalytics.logEvent(name, bundle);
            AppLogger.debug("tracker [type:" + type + "], [id:" + name + "]");
        }
    }

    /**
     * 自带时间的事件
     *
     * @param type     事件类型
     * @param name     事件名称
     * @param duration 开始时间到结束时间的差值
     */
    public static void trackEventWithDuration(String type, String name, long duration) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", type);
            bundle.putString("item_id", name);
            // The duration goes in unconverted, so its unit is whatever the caller subtracted.
            bundle.putLong("Stay_Duration", duration);
            firebaseAnalytics.logEvent(name, bundle);
            AppLogger.debug("tracker [type:" + type + "], [id:" + name + "]");
        }
    }

    /**
     * 专门传Bundle的事件
     *
     * @param type   事件类型
     * @param name   事件名称
     * @param bundle 事件参数--bundle
     */
    public static void trackEventWithBundle(String type, String name, Bundle bundle) {
        if (firebaseAnalytics != null) {
            // Writes into the caller's bundle, replacing any content_type or item_id already
            // there; the bundle must not be null.
            bundle.putString("content_type", type);
            bundle.putString("item_id", name);
            firebaseAnalytics.logEvent(name, bundle);
            AppLogger.debug("tracker bundle:" + type);
        }
    }

    /**
     * @param type    事件类型
     * @param name    事件名称
     * @param code    事件代码
     * @param message 事件消息
     * @param cost    花费
     */
    public static void trackEventDetail(String type, String name, String code, String message, String cost) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();

            // Null or empty values are left out, so an all-empty call logs an event with no
            // parameters.
            if (!TextUtils.isEmpty(name))
                bundle.putString("EventName", name);

            if (!TextUtils.isEmpty(code))
                bundle.putString("EventCode", code);

            if (!TextUtils.isEmpty(message))
                bundle.putString("EventMessage", message);

            if (!TextUtils.isEmpty(cost))
                bundle.putString("EventCost", cost);

            // Unlike the other methods, type is the logged event name here; name travels only as
            // EventName.
            firebaseAnalytics.logEvent(type, bundle);
            AppLogger.debug("tracker [type:" + type + "], [name:" + name + "], [code:" + code + "], [message:" + message + "], [cost:" + cost + "]");
        }
    }

    /**
     * 设置用户属性
     *
     * @param key    属性名
     * @param values 属性值
     */
    public static void setUserProperty(String key, String values) {
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserProperty(key, values);
    }
}
