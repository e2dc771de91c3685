/*
 * Declares an empty package-private class with no members.
 */
package jp.co.welrirel.android.xmdf.depend;

class UnusedPlaceholder {
}
