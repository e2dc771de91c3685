/*
 * Chooses a single NotificationStrategy from the SDK level when the class is first loaded.
 * ProgressNotificationBuilder.build uses this choice for every call.
 */
package jp.co.ixvano.ebook.widget.notification;

import android.os.Build;

public class NotificationHelper {

    /**
     * Set once in the static block and shared by all builders.
     */
    static NotificationStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            strategy = new JellyBeanNotificationStrategy();
        } else if (Build.VERSION.SDK_INT >= 14) {
            strategy = new IcsNotificationStrategy();
        } else if (Build.VERSION.SDK_INT >= 11) {
            strategy = new HoneycombNotificationStrategy();
        } else {
            strategy = new LegacyNotificationStrategy();
        }
    }
}
