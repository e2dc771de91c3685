/*
 * Receives SDK push status callbacks and writes the reported flag into the "remote_notification"
 * preference that PushSettings reads; failure callbacks change nothing.
 */
package jp.co.ixvano.ebook.push;

import biz.quataren.push.android.sdk.QuataRenPushListener;

import jp.co.ixvano.ebook.PreferenceStore;

class SettingListener implements QuataRenPushListener {
    final PushManager manager;

    SettingListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPushStatusChanged(boolean isSuccess) {
        // アプリ個別の設定として保存
        PreferenceStore.putBoolean("remote_notification", isSuccess);
    }

    @Override
    public void onPushStatusChangeFailed(boolean isSuccess) {
    }
}
