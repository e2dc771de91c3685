/*
 * Supplies a new TransformState as the frame callback on each request.
 */
package jp.co.sydatra.ebook.core.animation;

final class AlternateLayerFactory implements CallbackSource
{
    @Override
    public FrameCallback getCallback()
    {
        return new TransformState();
    }
}
