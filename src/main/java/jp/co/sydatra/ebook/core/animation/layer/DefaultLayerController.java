/*
 * Adds no members to LayerController, so it behaves exactly as its parent.
 */
package jp.co.sydatra.ebook.core.animation.layer;

public class DefaultLayerController extends LayerController
{
}
