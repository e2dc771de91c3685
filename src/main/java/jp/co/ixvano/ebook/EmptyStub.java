package jp.co.ixvano.ebook;

/**
 * ダミークラス.
 */
class EmptyStub {
}
