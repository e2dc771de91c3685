/*
 * One way of turning a builder's fields into a Notification.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.app.Notification;

interface NotificationStrategy {
    public Notification build(ProgressNotificationBuilder builder);
}
