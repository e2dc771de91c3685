/*
 * Push content categories; each ordinal is the group key for a per-category push setting.
 */
package jp.co.ixvano.ebook.push;

public enum ContentType {
    CAMPAIGN, COMIC, NOVEL
}
