package jp.co.sydatra.ebook.core.renderer.text;

/**
 * Something laid out on a page that holds data to free when the page is dropped.
 */
public interface TextBlock {

    void dispose();
}
