/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.telteno.android.bsreaderfors;

class PlaceholderClass {
}
