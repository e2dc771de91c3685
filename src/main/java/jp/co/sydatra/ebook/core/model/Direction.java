package jp.co.sydatra.ebook.core.model;

/**
 * A turning direction: none, either way (Dual) or clockwise.
 */
public enum Direction {
    NONE,
    Dual,
    CW
}
