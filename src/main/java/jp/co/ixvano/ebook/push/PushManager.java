/*
 * Wraps the QuataRenPush SDK singleton for PushSettings. start initializes it with the app key,
 * notification icons, target Activity and app name, then installs a SettingListener. The other
 * methods forward to the SDK, so start must run first because sdk stays null until then. Settings
 * are grouped by an int key, which PushSettings supplies as ContentType ordinals.
 */
package jp.co.ixvano.ebook.push;

import android.app.Activity;
import android.content.Context;

import biz.quataren.push.android.sdk.QuataRenPush;
import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.EbookActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.ObjectPassthrough;

class PushManager {
    private QuataRenPush sdk;

    public void start(Context context) {
        sdk = QuataRenPush.sharedInstance();
        sdk.initialize(context.getApplicationContext(), AppConstants.API_KEY);
        sdk.setNotificationSettings(AppConstants.STORE_ID, R.drawable.icon, R.drawable.icon_notification, EbookActivity.class, context.getString(R.string.app_name));
        // The context passed to start must be an Activity, or this cast throws ClassCastException.
        sdk.trackPushWithActivity((Activity) context);
        sdk.setPushListener(new SettingListener(this));
    }

    public void stop() {
        sdk.synchronizeUserProperties();
    }

    public void setRemoteEnabled(boolean enabled) {
        sdk.setPushEnabled(enabled);
    }

    public boolean isRemoteEnabled() {
        return sdk.isPushEnabled();
    }

    public void putSetting(String enabled, int type) {
        sdk.setUserPropertyWithGroup(enabled, type);
    }

    public Object getSetting(int type) {
        return ObjectPassthrough.passThrough(sdk.getUserPropertyWithGroup(type));
    }

}
