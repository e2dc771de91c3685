/*
 * Queue entry that holds an id and flag for its owning model; label is public and is not set by
 * the constructor, so it starts as null.
 */
package jp.co.ixvano.ebook;

/**
 * queue entry.
 *
 */
public class QueuedEntry {

    final EbookModel owner;

    public long id;
    public boolean flag;
    public String label;

    /**
     * the constructor.
     */
    QueuedEntry(final EbookModel model, final long id, final boolean flag) {
        this.owner = model;
        this.id = id;
        this.flag = flag;
    }
}
