/*
 * Keeps a layer's opacity, bounds, anchor point, position and scale in final float arrays that are
 * updated in place, beside two Matrix4 transforms; the getters build a new Rect2 or Vector3 from
 * the arrays on each call.
 */
package jp.co.sydatra.ebook.core.animation;

import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector3;

class LayerState implements PresentationSource
{
    /**
     * A one-element array, so the opacity can change while the field stays final.
     */
    public final float[] opacity = { 1 };
    public final float[] bounds = { 0, 0, 0, 0 };
    public final float[] anchorPoint = { 0.5f, 0.5f, 0 };
    public final float[] position = { 0, 0, 0 };
    public final float[] scale = { 1, 1, 1 };

    public final Matrix4 transform = new Matrix4();
    public final Matrix4 sublayerTransform = new Matrix4();

    @Override
    public Rect2 getBounds()
    {
        return new Rect2(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public Vector3 getPosition()
    {
        return new Vector3(position[0], position[1], position[2]);
    }
}
