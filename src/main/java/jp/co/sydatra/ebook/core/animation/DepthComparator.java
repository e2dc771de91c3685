/*
 * Orders LayerNode objects by the third renderedPosition component of the Layer each one wraps,
 * ascending; the raw compare casts its arguments, so any other element type throws
 * ClassCastException.
 */
package jp.co.sydatra.ebook.core.animation;

import java.util.Comparator;

final class DepthComparator implements Comparator {

  public int compareDepth(LayerNode left, LayerNode right) {
    // Float.compare puts NaN above every number and -0.0 below 0.0.
    return Float.compare(((Layer) left.value).renderedPosition[2], ((Layer) right.value).renderedPosition[2]);
  }
  
  @Override
  public int compare(Object left, Object right) {
    return compareDepth((LayerNode) left, (LayerNode) right);
  }
}
