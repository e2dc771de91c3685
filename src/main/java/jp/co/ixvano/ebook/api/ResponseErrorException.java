/*
 * Checked exception whose message carries a numeric status code as text, such as 401, which
 * callers parse or compare.
 */
package jp.co.ixvano.ebook.api;

/**
 * レスポンスエラー例外
 */
public class ResponseErrorException extends Exception {

    /**
     * コンストラクタ
     */
    public ResponseErrorException() {
        super();
    }

    /**
     * コンストラクタ
     * @param detailMessage  例外メッセージ
     */
    public ResponseErrorException(final String detailMessage) {
        super(detailMessage);
    }

}
