/*
 * Horizontal placement of a page: left half, right half or whole view.
 */
package jp.co.sydatra.ebook.core.view.spread;

public enum Alignment {
    LEFT,
    RIGHT,
    CENTER
}
