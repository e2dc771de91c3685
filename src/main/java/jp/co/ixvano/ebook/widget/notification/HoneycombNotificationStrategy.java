/*
 * Builds the notification on API levels 11 to 13 by passing the builder's fields to
 * HoneycombNotificationBuilder.build. Unlike the other strategies, it passes subText, number,
 * contentView and fullScreenIntent, and it passes no progress values or priority.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.app.Notification;

class HoneycombNotificationStrategy implements NotificationStrategy {
    @Override
    public Notification build(ProgressNotificationBuilder builder) {
        return HoneycombNotificationBuilder.build(builder.context, builder.notification, builder.title, builder.text, builder.subText, builder.contentView, builder.number, builder.contentIntent,
                builder.fullScreenIntent, builder.largeIcon);
    }
}
