/*
 * Static front end for push setup. register starts the shared PushManager and listens for Wi-Fi
 * and network state changes, which lead through NetworkReceiver and SyncTask to sync. sync stores
 * "true" for each content category that has no value, pushes user properties to the SDK, then
 * aligns the SDK's enabled flag with the locally stored preference.
 */
package jp.co.ixvano.ebook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import jp.co.ixvano.ebook.PreferenceStore;

public class PushSettings {
    static PushManager manager = new PushManager();
    static BroadcastReceiver receiver = new NetworkReceiver();

    public static void register(Context context) {
        manager.start(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static void unregister(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // swallowing it lets unregister be called more than once.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public static void sync() {
        // プッシュごと
        for (ContentType type : ContentType.values()) {
            if ((String) manager.getSetting(type.ordinal()) == null) {
                // 値無い場合trueで登録する
                manager.putSetting("true", type.ordinal());
            }
        }
        // アプリ全体stop
        manager.stop();

        // 強制再度修正
        final boolean share = isRemoteEnabled();
        // The local preference, default true, wins; the SDK is only updated when the two differ.
        if (share != manager.isRemoteEnabled()) {
            manager.setRemoteEnabled(share);
        }
    }

    public static void setRemoteEnabled(boolean enabled) {
        // アプリ個別の設定を保存する
        PreferenceStore.putBoolean("remote_notification", enabled);
    }

    public static boolean isRemoteEnabled() {
        // アプリ個別の設定を読む
        return PreferenceStore.getBoolean("remote_notification", true);
    }

}
