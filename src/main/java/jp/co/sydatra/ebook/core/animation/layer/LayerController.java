/*
 * Sets layer properties by writing name and value pairs into a private PropertyMap; setHidden
 * stores its flag under a fixed key while holding this object's monitor.
 */
package jp.co.sydatra.ebook.core.animation.layer;

import jp.co.sydatra.animation.DeferredNotifier;
import jp.co.sydatra.animation.layer.PropertyMap;
import jp.co.sydatra.ebook.core.animation.Layer;

public class LayerController extends Layer
{
    private PropertyMap layer = new PropertyMap();

    protected void setProperty(DeferredNotifier notifier, String property, Object value)
    {
        layer.setValue(null, property, value, null);
    }

    public void setHidden(boolean value)
    {
        synchronized (this)
        {
            setProperty(null, "defaultPropertyAnimationLayer.hidden", value);
        }
    }
}
