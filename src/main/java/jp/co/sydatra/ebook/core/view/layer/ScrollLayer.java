/*
 * Scrolls by moving the origin of its bounds while keeping their size. scrollTo jumps at once,
 * animateTo animates when the current transaction allows it, and asLayer returns the origin.
 */
package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;

public class ScrollLayer extends ExtendedLayerController {

    public ScrollLayer() {
    }

    public void scrollTo(float x, float y) {
        // A disabled transaction makes the bounds change immediate.
        Transaction.begin().setEnabled(false);
        animateTo(x, y);
        Transaction.commit();
    }

    public void animateTo(float x, float y) {
        // The current width and height are kept.
        Rect2 rect = new Rect2(x, y, getBounds().getSize().getWidth(), getBounds().getSize().getHeight());
        setBounds(rect);
    }

    public Vector2 asLayer() {
        return getBounds().getPosition();
    }
}
