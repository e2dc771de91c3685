/*
 * Plain holder pairing a text label with an integer count.
 */
package jp.co.ixvano.ebook.bookmark;

public class NamedValue {
	public String label;
	
	public int count;
}
