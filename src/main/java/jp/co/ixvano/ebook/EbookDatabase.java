/*
 * Declares a public class that has no members.
 */
package jp.co.ixvano.ebook;

public class EbookDatabase {
}
