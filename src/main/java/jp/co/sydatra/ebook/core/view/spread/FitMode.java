/*
 * Selects the sizing routine that SpreadLayout's sizeSpread applies when arranging a spread.
 */
package jp.co.sydatra.ebook.core.view.spread;

public enum FitMode {
    MAX,
    MIN,
    VERTICAL,
    HORIZONTAL
}
