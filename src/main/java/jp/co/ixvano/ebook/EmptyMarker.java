/*
 * Declares an empty package-private class with no members or behavior.
 */
package jp.co.ixvano.ebook;

class EmptyMarker {
}
