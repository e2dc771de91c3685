/*
 * Pairs a title with a long index in two public fields set by the constructor.
 */
package jp.co.ixvano.ebook.viewer;

public class IndexData {

    public String title;
    public long index;

    public IndexData(String title, long index) {
        this.title = title;
        this.index = index;
    }

}
