/*
 * Abstract DisplayableLayer subclass adding no members; the generic layers build on it.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.layer.DisplayableLayer;

public abstract class GenericDisplayLayer extends DisplayableLayer {
}
