/*
 * Each entry pairs a title with the character index it points to.
 */
package jp.co.sydatra.ebook.core.common.data;

/**
 * 目次の1項目。
 */
public interface HBBookIndex {

	String getTitle();

	long getCharacterIndex();
}
