/*
 * Reads and writes viewer settings in the app's default SharedPreferences. Rotation, zoom and
 * auto-play time are ints with both a getter and a save method, while vibration, backlight and
 * sound are booleans that are only read here. Each getter falls back to 0 or false when its key
 * has never been stored.
 */
package jp.co.telteno.android.bsreader.mode3.dao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 共通設定DAOクラス
 */
public class PreferenceDao {

    /**
     * 共有プリファレンス
     */
    private SharedPreferences pref;

    /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    public PreferenceDao(Activity activity) {
        // The default preferences file is shared across the app, so these keys can also be read or
        // written by other code using the same file.
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * 画面回転に関する設定値の取得
     * @return 回転値
     */
    public int getRotation() {
        return pref.getInt("rotation", 0);
    }

    /**
     * 画面向き保存
     * @param rotation 画面向き
     */
    public void saveRotaion(int rotation) {
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("rotation", rotation);
        // commit writes synchronously and blocks the calling thread until the write finishes; its
        // success result is ignored.
        editor.commit();
    }

    /**
     * ズームに関する設定値の取得
     * @return ズーム値
     */
    public int getZoom() {
        return pref.getInt("zoom", 0);
    }

    /**
     * ズーム設定値保存
     * @param zoom ズーム値
     */
    public void saveZoom(int zoom) {
        // A save method replaces only its own key, and the other settings are left as they are.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("zoom", zoom);
        editor.commit();
    }

    /**
     * 自動再生時間に関する設定値の取得
     * @return 自動再生時間
     */
    public int getAutoPlayTime() {
        return pref.getInt("auto_play_time", 0);
    }

    /**
     * 自動再生時間保存
     * @param autoPlayTime 自動再生時間
     */
    public void saveAutoPlayTime(int autoPlayTime) {
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("auto_play_time", autoPlayTime);
        editor.commit();
    }

    /**
     * 再生時のバイブレーション有効設定の取得
     * @return バイブレーション有効設定
     */
    public boolean getVibration() {
        // No setter exists here for the boolean flags, so they read as false until something else
        // stores these keys.
        return pref.getBoolean("vibration", false);
    }

    /**
     * バックライト有効設定の取得
     * @return バックライト有効設定
     */
    public boolean getBacklight() {
        return pref.getBoolean("backlight", false);
    }

    /**
     * SE有効設定の取得
     * @return SE有効設定
     */
    public boolean getSound() {
        return pref.getBoolean("sound", false);
    }
}
