/*
 * Collects notification settings through chained setters. Some settings go straight into the
 * wrapped Notification (small icon, delete intent and flags), and the rest stay in fields. build()
 * then hands the whole builder to the strategy that NotificationHelper chose for the device's SDK
 * level.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class ProgressNotificationBuilder {

    Notification notification;
    Context context;
    RemoteViews contentView;
    CharSequence title;
    CharSequence text;
    CharSequence subText;
    boolean indeterminate;
    int priority;
    int progressMax;
    int progress;
    PendingIntent contentIntent;
    PendingIntent fullScreenIntent;
    Bitmap largeIcon;
    ArrayList actions = new ArrayList();
    int number;

    /**
     * Constructs a new Builder.
     *
     * @param context
     *            A {@link Context} that will be used to construct the
     *            RemoteViews.
     */
    public ProgressNotificationBuilder(Context context) {
        this.notification = new Notification();
        // The creation time is taken here; the strategies that use a custom layout show this as
        // the notification's time.
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = Notification.STREAM_DEFAULT;
        this.priority = 0;
        this.context = context;
    }

    /**
     * The custom-layout strategies skip the small icon view when the icon is -1.
     */
    public ProgressNotificationBuilder setSmallIcon(int icon) {
        notification.icon = icon;
        return this;
    }

    public ProgressNotificationBuilder setContentTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public ProgressNotificationBuilder setContentText(CharSequence text) {
        this.text = text;
        return this;
    }

    /**
     * Leaving all three at 0, 0 and false makes the custom-layout strategies hide the progress
     * area.
     */
    public ProgressNotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
        this.progressMax = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
        return this;
    }

    public ProgressNotificationBuilder setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    public ProgressNotificationBuilder setDeleteIntent(PendingIntent intent) {
        this.notification.deleteIntent = intent;
        return this;
    }

    public ProgressNotificationBuilder setLargeIcon(Bitmap icon) {
        this.largeIcon = icon;
        return this;
    }

    public ProgressNotificationBuilder setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }

    public ProgressNotificationBuilder setOngoing(boolean ongoing) {
        setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        return this;
    }

    /**
     * Sets or clears one mask bit and keeps all other bits. For example, setOngoing(true) and then
     * setOngoing(false) leaves the flags as they started.
     */
    private void setFlag(int mask, boolean value) {
        if (value) {
            this.notification.flags |= mask;
        } else {
            this.notification.flags &= ~mask;
        }
    }

    /**
     * The custom-layout strategies fill this builder's own Notification and return it, so repeated
     * calls return the same object.
     */
    public Notification build() {
        return NotificationHelper.strategy.build(this);
    }

}
