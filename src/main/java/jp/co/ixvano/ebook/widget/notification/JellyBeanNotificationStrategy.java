/*
 * Used on API level 16 and above. It fills a custom RemoteViews layout on the builder's own
 * Notification in the same steps as the API 14 strategy, choosing a separate layout when
 * Build.MODEL matches one specific model. The title, text, large and small icons, progress and
 * content intent are copied into the views. The notification's when value is shown as the time, a
 * positive priority adds a flag bit, and the builder's Notification is returned.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.app.Notification;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import jp.co.ixvano.ebook.R;

class JellyBeanNotificationStrategy implements NotificationStrategy {
    @Override
    public Notification build(ProgressNotificationBuilder builder) {
        Notification notification = builder.notification;
        if(org.apache.commons.lang.StringUtils.equals(Build.MODEL, "SO-05F")) {
            // SO-05F では専用のレイアウトを使う
            notification.contentView = new RemoteViews(builder.context.getApplicationContext()
                            .getPackageName(), R.layout.notification_progress_ics_special01);
        } else {
            notification.contentView = new RemoteViews(builder.context.getApplicationContext()
                    .getPackageName(), R.layout.notification_progress_ics);
        }
        // Overwritten further down with the notification's when value in 12-hour form, so this
        // current-time text doesn't last.
        notification.contentView.setTextViewText(R.id.status_date,
                DateUtils.formatDateTime(builder.context,
                        new Date().getTime(),
                        DateUtils.FORMAT_SHOW_TIME));
        if (builder.largeIcon != null) {
            notification.contentView.setImageViewBitmap(R.id.status_icon, builder.largeIcon);
        }
        // The small icon is set for any value other than -1.
        if (builder.notification.icon != -1) {
            notification.contentView.setImageViewResource(R.id.status_small_icon,
                    builder.notification.icon);
        }
        if (builder.title != null) {
            notification.contentView.setTextViewText(R.id.status_text, builder.title);
        }
        if (builder.text != null) {
            notification.contentView.setTextViewText(R.id.status_text_sub, builder.text);
        }
        // Hidden only when all three progress inputs are at their defaults. For example, max 0
        // with indeterminate true still shows a spinning bar.
        if (builder.progressMax == 0 && builder.progress == 0 && !builder.indeterminate) {
            notification.contentView.setViewVisibility(R.id.status_progress_layout, View.GONE);
        } else {
            notification.contentView.setViewVisibility(R.id.status_progress_layout, View.VISIBLE);

            notification.contentView.setProgressBar(R.id.status_progress, builder.progressMax,
                    builder.progress, builder.indeterminate);

        }
        // The content intent is copied onto the Notification itself.
        notification.contentIntent = builder.contentIntent;
        notification.contentView.setTextViewText(R.id.status_date,
                DateUtils.formatDateTime(builder.context,builder.notification.when,
                        DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME));
        // The priority is 0 from the builder's constructor, so this bit is set only if the field
        // is changed by some other means.
        if (builder.priority > 0) {
            notification.flags |= 0x00000080;
        }
        // The same object the builder holds is returned, already changed in place.
        return notification;
    }
}
