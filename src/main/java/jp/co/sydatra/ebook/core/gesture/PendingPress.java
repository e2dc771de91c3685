/*
 * Pairs a pending Runnable, null at first, with a PointF allocated once.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class PendingPress {

    Runnable pendingTask;
    final PointF point;


    PendingPress() {
        this.point = new PointF();
    }
}
