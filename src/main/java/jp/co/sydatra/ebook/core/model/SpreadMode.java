package jp.co.sydatra.ebook.core.model;

/**
 * How a page joins its neighbours in a two-page spread.
 */
public enum SpreadMode {
    NONE,
    SPREAD_TO_NEXT,
    SPREAD_FROM_PREV,
    SPREAD_CENTER
}
