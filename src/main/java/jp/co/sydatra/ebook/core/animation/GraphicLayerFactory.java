/*
 * Supplies a new FloatArrayValue as the frame callback on each request.
 */
package jp.co.sydatra.ebook.core.animation;

final class GraphicLayerFactory implements CallbackSource
{
    @Override
    public FrameCallback getCallback()
    {
        return new FloatArrayValue();
    }
}
