/*
 * Stand-in for the push SDK (QuataRenPush) that the app drives through push/PushManager,
 * EbookLauncher and UpdateAppReceiver. It keeps the SDK's device-side work: user properties and
 * the push on/off status in the "quataren_push" preferences (PushStore), and the server calls
 * (register, on/off, property sync) made by the SDK's own QuataRenPushSender on a background
 * thread. There is no push delivery (no GCM/FCM token); notification settings are only kept.
 */
package biz.quataren.push.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

public final class QuataRenPush {
    private static QuataRenPush instance;

    private Context context;
    private QuataRenPushSender sender;
    private QuataRenPushListener listener;
    private String storeId;
    private int iconId;
    private int smallIconId;
    private Class<?> launchActivity;
    private String appName;

    private QuataRenPush() {
    }

    public static synchronized QuataRenPush sharedInstance() {
        if (instance == null) {
            instance = new QuataRenPush();
        }
        return instance;
    }

    /** Binds the SDK to the app and its tracking key; starts the sender thread once. */
    public synchronized void initialize(Context context, String trackingKey) {
        this.context = context.getApplicationContext();
        PushTaskManager.getInstance().attach(this.context);
        if (sender == null) {
            HandlerThread thread = new HandlerThread("QuataRenPushSender");
            thread.start();
            sender = new QuataRenPushSender(this.context, trackingKey, thread.getLooper());
        }
    }

    /** What a received push shows: icons, the activity it opens and the title. */
    public void setNotificationSettings(String storeId, int iconId, int smallIconId,
            Class<?> launchActivity, String appName) {
        this.storeId = storeId;
        this.iconId = iconId;
        this.smallIconId = smallIconId;
        this.launchActivity = launchActivity;
        this.appName = appName;
    }

    /** Registers this device with the push server (once it is initialized). */
    public void trackPushWithActivity(Activity activity) {
        send(1, null);
    }

    public void setPushListener(QuataRenPushListener listener) {
        this.listener = listener;
    }

    QuataRenPushListener getListener() {
        return listener;
    }

    public void setPushEnabled(boolean enabled) {
        send(2, Integer.valueOf(enabled ? 1 : 0));
    }

    public boolean isPushEnabled() {
        return context != null && PushStore.getSavedPushStatus(context).intValue() != 0;
    }

    public void setUserPropertyWithGroup(String value, int group) {
        if (context != null) {
            PushStore.setUserProperty(context, group, value);
        }
    }

    public Object getUserPropertyWithGroup(int group) {
        if (context == null) {
            return null;
        }
        String value = PushStore.getUserProperty(context, group);
        return PushStore.DEFAULT_VALUE.equals(value) ? null : value;
    }

    public void synchronizeUserProperties() {
        send(6, null);
    }

    private synchronized void send(int what, Object obj) {
        if (sender != null) {
            sender.obtainMessage(what, obj).sendToTarget();
        }
    }
}
