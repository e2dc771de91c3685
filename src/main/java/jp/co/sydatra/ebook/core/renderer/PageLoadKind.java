package jp.co.sydatra.ebook.core.renderer;

/**
 * Why a part of a CTD book could not be read.
 */
enum PageLoadKind {
    TIMEOUT,
    NOTFOUND,
    FORMAT_VERSION_UNMATCHED,
    TAGDATA_MAGIC_NOT_MATCH,
    CTD_VALUE_INVALID,
    IDT_VALUE_INVALID,
    PGD_VALUE_INVALID,
    ACD_VALUE_INVALID,
    UNKNOWN
}
