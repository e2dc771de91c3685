package jp.co.sydatra.ebook.core.gesture;

/**
 * Axes a pan may move along.
 */
public enum PanMode {
  HorizontalOnly, VerticalOnly, Dual
}
