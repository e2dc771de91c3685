/*
 * Stand-in for the push SDK's local store (see QuataRenPush): the device uid, app status, push
 * on/off status, user properties and push-task bookkeeping, kept in the "quataren_push"
 * preferences, plus the device facts sent on registration.
 */
package biz.quataren.push.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

final class PushStore {
    static final String PREFS = "quataren_push";
    static final String DEFAULT_VALUE = "appvisorpush_default_value";
    private static final String TAG = "QuataRenPush";

    private PushStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static int getDefaultStatus() {
        return 1;
    }

    static void log(String message) {
        Log.d(TAG, message);
    }

    static void logError(String message, Throwable e) {
        Log.w(TAG, message, e);
    }

    /** 0 = not registered yet, 1 = registered, 3 = refused by the server ("KL"). */
    static int getAppStatus(Context context) {
        return prefs(context).getInt("app_status", 0);
    }

    static void setAppStatus(Context context, int status) {
        prefs(context).edit().putInt("app_status", status).commit();
    }

    static void savePushStatus(Context context, int status) {
        prefs(context).edit().putInt("push_status", status).commit();
    }

    static Integer getSavedPushStatus(Context context) {
        return Integer.valueOf(prefs(context).getInt("push_status", PushConfig.defaultStatus));
    }

    static void setLastPushTaskId(Context context, int pushTaskId) {
        prefs(context).edit().putInt("last_push_task_id", pushTaskId).commit();
    }

    static void setApiTimestamp(Context context, int pushTaskId, long timestamp) {
        prefs(context).edit().putLong("api_timestamp_" + pushTaskId, timestamp).commit();
    }

    static long getApiTimestamp(Context context, int pushTaskId) {
        return prefs(context).getLong("api_timestamp_" + pushTaskId, 0L);
    }

    /** 1 = user properties changed since the last synchronization, 0 = in step. */
    static void setPropertySyncState(Context context, int state) {
        prefs(context).edit().putInt("property_sync_state", state).commit();
    }

    static String getUserProperty(Context context, int group) {
        return prefs(context).getString("s" + group, DEFAULT_VALUE);
    }

    static void setUserProperty(Context context, int group, String value) {
        prefs(context).edit().putString("s" + group, value == null ? DEFAULT_VALUE : value)
                .putInt("property_sync_state", 1).commit();
    }

    static String getDeviceUid(Context context, String trackingKey) {
        String key = "device_uid_" + trackingKey;
        String uid = prefs(context).getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs(context).edit().putString(key, uid).commit();
        }
        return uid;
    }

    static String getDeviceToken(Context context) {
        return prefs(context).getString("device_token", "");
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getProductModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getNetworkCountryIso() : null;
        return TextUtils.isEmpty(iso) ? getLocaleCountry() : iso.toUpperCase(Locale.US);
    }
}
