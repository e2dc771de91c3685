package jp.co.ixvano.ebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DateUtils2;

/**
 * All of the preferences are kept in the series of name-value pairs.
 */
public class PreferenceStore {

    /** log tag. */
    private static final String TAG = PreferenceStore.class.getSimpleName();

    /**
     * Null until init runs. The getters and remove check for null, but the other writers and
     * contains do not.
     */
    private static SharedPreferences preferences;

    /** Application context captured by init, used to read string resources. */
    private static Context appContext;

    /**
     * init the preference store.
     *
     * @param context : context of an activity
     */
    public static void init(final Context context) {

        // Only the first call takes effect. Later contexts are ignored.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            appContext = context.getApplicationContext();
        }
    }

    /**
     * remove a value of the preferences.
     *
     * @param key the key of the kv-pair
     */
    public static void removeLogged(final String key) {

        // Throws NullPointerException if init has not run. commit writes synchronously.
        preferences.edit().remove(key).commit();

        Logger.logMessage(key + " is Removed");
    }


    /**
     * whether the corresponding key in the preferences store exists.
     *
     * @param key the key of the kv-pair
     * @return true : EXIST, false : NOT EXIST
     */
    public static boolean contains(final String key) {
        // Throws NullPointerException if init has not run.
        return preferences.contains(key);
    }



    /**
     * put a boolean value into the preferences.
     *
     * @param key the key of the kv-pair
     * @param value the boolean type of value
     */
    public static void putBoolean(final String key, final boolean value) {

        // Like the other put methods, this needs init first and logs the stored value after a
        // synchronous commit.
        preferences.edit().putBoolean(key, value).commit();

        Logger.logMessage(key + " is Added: " + (value ? "true" : "false"));
    }

    /**
     * put an int value into the preferences.
     *
     * @param key the key of the kv-pair
     * @param value the int type of value
     */
    public static void putInt(final String key, final int value) {

        preferences.edit().putInt(key, value).commit();

        Logger.logMessage(key + " is Added: " + Integer.toString(value));
    }


    /**
     * put a long value into the preferences.
     *
     * @param key the key of the kv-pair
     * @param value the long type of value
     */
    public static void putLong(final String key, final long value) {

        preferences.edit().putLong(key, value).commit();

        Logger.logMessage(key + " is Added: " + Long.toString(value));
    }


    /**
     * put a String value into the preferences.
     *
     * @param key the key of the kv-pair
     * @param value the String type of value
     */
    public static void putString(final String key, final String value) {

        preferences.edit().putString(key, value).commit();

        Logger.logMessage(key + " is Added: " + value);
    }

    /**
     * Date型値を設定する。
     *
     * @param key キー値
     * @param value 値
     */
    public static void putDate(final String key, final Date value) {
        // Stored as text via DateUtils2 and read back by getDate. Unlike the other put methods, it
        // writes no log line.
        preferences.edit().putString(key, DateUtils2.formatDate(value)).commit();
    }

    /**
     * get a boolean value from the preferences.
     *
     * @param key the key of the kv-pair
     * @return a boolean value
     */
    public static boolean getBoolean(final String key, final boolean defaultValue) {

        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * get an int value from the preferences.
     *
     * @param key the key of the kv-pair
     * @return an int value
     */
    public static int getInt(final String key, final int defaultValue) {

        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * get a long value from the preferences.
     *
     * @param key the key of the kv-pair
     * @return a long value
     */
    public static long getLong(final String key, final long defaultValue) {

        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }


    /**
     * get a String value from the preferences.
     *
     * @param key the key of the kv-pair
     * @return a String value
     */
    public static String getString(final String key, final String defaultValue) {

        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    /**
     * defValue 文字列としてストアされているDate型値を取得する。
     *
     * @param key キー値
     * @param defValue デフォルト値
     * @return 取得した値
     */
    public static Date getDate(final String key, final Date defValue) {
        // The default is formatted and then parsed, so it passes through the same DateUtils2
        // conversion as a stored value.
        return preferences != null ? DateUtils2.parseDate(preferences.getString(key, DateUtils2.formatDate(defValue))) : defValue;
    }

    /**
     * remove a value of the preferences.
     *
     * @param key the key of the kv-pair
     */
    public static void remove(final String key) {

        // Does nothing before init. It also writes no log line, unlike removeLogged.
        if (preferences != null) {
            preferences.edit().remove(key).commit();
        }
    }
    /**
     * 自動回転設定を取得する.
     *
     * @param landscapeCompatible 設定がない場合の値
     * @return 自動回転を許可するか
     */
    public static boolean resolveAutoRotate(boolean landscapeCompatible) {

        // Before init, the argument is returned unchanged.
        if (preferences != null) {
            // SHARPの独自対応
            final String isRotated = preferences.getString("rotate", "");
            if (isRotated.equals(appContext.getString(R.string.sharp_rotate_disable))) {
                // 画面の回転は禁止
                PreferenceStore.putBoolean("setting.autorotate", false);
                // Removing "rotate" after copying it into "setting.autorotate" means the
                // conversion happens once.
                PreferenceStore.remove("rotate");
            } else if (isRotated.equals(appContext.getString(R.string.sharp_rotate_enable))) {
                // 画面の回転は許可する
                PreferenceStore.putBoolean("setting.autorotate", true);
                PreferenceStore.remove("rotate");
            }
            // The argument is the fallback when "setting.autorotate" has never been stored.
            landscapeCompatible = preferences.getBoolean("setting.autorotate", landscapeCompatible);
        }
        return landscapeCompatible;
    }

}
