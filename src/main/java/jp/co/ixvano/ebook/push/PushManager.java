package jp.co.ixvano.ebook.push;

import android.app.Activity;
import android.content.Context;

import biz.quataren.push.android.sdk.a_2;
import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.EbookActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.ObjectPassthrough;

/**
 * start must run before any other method, or sdk is still null.
 */
class PushManager {
    private a_2 sdk;

    public void start(Context context) {
        sdk = a_2.a();
        sdk.a(context.getApplicationContext(), AppConstants.API_KEY);
        sdk.a(AppConstants.STORE_ID, R.drawable.icon, R.drawable.icon_notification, EbookActivity.class, context.getString(R.string.app_name));
        // The context passed to start must be an Activity, or this cast fails.
        sdk.a((Activity) context);
        sdk.a(new SettingListener(this));
    }

    public void stop() {
        sdk.c();
    }

    public void setRemoteEnabled(boolean enabled) {
        sdk.a(enabled);
    }

    public boolean isRemoteEnabled() {
        return sdk.b();
    }

    public void putSetting(String enabled, int type) {
        sdk.a(enabled, type);
    }

    public Object getSetting(int type) {
        // The result is passed on as is. sync casts it to String.
        return ObjectPassthrough.passThrough(sdk.a(type));
    }

}
