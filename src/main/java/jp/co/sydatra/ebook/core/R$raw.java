/*
 * Integer resource identifiers for two raw resources used by the core module.
 */
package jp.co.sydatra.ebook.core;

public final class R$raw {
  public static final int hbcore_hanazono_external = 2131099648;
  public static final int hbcore_yumincho_external = 2131099649;
}
