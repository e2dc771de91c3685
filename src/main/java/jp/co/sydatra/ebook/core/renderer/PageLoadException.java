package jp.co.sydatra.ebook.core.renderer;

/**
 * A part of a CTD book that could not be read, and why.
 */
class PageLoadException extends Exception {

    private final PageLoadKind kind;

    PageLoadException(PageLoadKind kind, String message) {
        super(message);
        this.kind = kind;
    }

    PageLoadException(PageLoadKind kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    PageLoadKind getKind() {
        return kind;
    }
}
