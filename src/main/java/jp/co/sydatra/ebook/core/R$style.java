/*
 * Integer resource identifiers for the viewer's style and its base style.
 */
package jp.co.sydatra.ebook.core;

public final class R$style {
  public static final int HBViewerCore_Viewer = 2131230721;
  public static final int HBViewerCore_Viewer_Base = 2131230720;
}
