/*
 * Checked exception type for content errors; it carries no fields of its own.
 */
package jp.co.ixvano.ebook.error;

public class ContentException extends Exception {
}
