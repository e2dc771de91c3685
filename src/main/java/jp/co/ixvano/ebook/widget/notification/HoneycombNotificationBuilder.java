/*
 * Copies the fields of an already filled Notification onto a platform Notification.Builder and
 * returns the built result. Each flag bit becomes the matching boolean setter. Title, text, info,
 * number, the content and full-screen intents and the large icon come from the parameters rather
 * than from the notification.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Builds the API 11 to 13 notification with the platform Notification.Builder, keeping the flags,
 * icon, sound and intents already set on the given notification.
 */
final class HoneycombNotificationBuilder {
    private HoneycombNotificationBuilder() {
    }

    static Notification build(Context context, Notification n, CharSequence title, CharSequence text,
            CharSequence info, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon) {
        // The full-screen intent's high-priority argument is the FLAG_HIGH_PRIORITY bit: flags
        // with that bit set pass true, all others pass false.
        Notification.Builder b = new Notification.Builder(context)
                .setWhen(n.when)
                .setSmallIcon(n.icon, n.iconLevel)
                .setTicker(n.tickerText)
                .setSound(n.sound, n.audioStreamType)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(info)
                .setContentIntent(contentIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon(largeIcon)
                .setNumber(number);
        // A custom content view replaces the standard layout only when one is given.
        if (contentView != null) {
            b.setContent(contentView);
        }
        // getNotification is the builder's finishing call on these API levels, where build() does
        // not exist yet.
        return b.getNotification();
    }
}
