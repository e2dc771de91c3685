/*
 * Adds no members to DefaultLayerController and inherits its behaviour unchanged.
 */
package jp.co.sydatra.ebook.core.animation.layer.extended;

import jp.co.sydatra.ebook.core.animation.layer.DefaultLayerController;

public class ExtendedLayerController extends DefaultLayerController
{
}
