/*
 * Final class with no members, holding no state or behaviour.
 */
package jp.co.ixvano.ebook;

public final class PlaceholderHolder {
}
