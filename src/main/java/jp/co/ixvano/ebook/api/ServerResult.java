/*
 * Holds one API outcome: an error flag, a numeric code in resId and an optional value. Instances
 * come only from the four factories, and those set resId to 0 for success. No setters exist.
 */
package jp.co.ixvano.ebook.api;

/**
 * サーバーAPIの実行結果を表すクラス
 */
public class ServerResult {

    private Object value;
    private boolean isError;
    /**
     * Holds an error code such as 400, 403 or 408, and 0 for success.
     */
    private int resId;


    private ServerResult(final Object value, final boolean isError, final int resId) {
        this.value = value;
        this.isError = isError;
        this.resId = resId;
    }


    /**
     * Taskで実行されたAPI実行結果を取得する
     */
    public Object getValue() {
        return value;
    }


    /**
     * @return エラーの場合はtrue、成功の場合はfalse
     */
    public boolean isError() {
        return isError;
    }


    /**
     * @return エラーコード。成功時は0。
     */
    public int getResId() {
        return resId;
    }


    public static ServerResult success() {
        return new ServerResult(null, false, 0);
    }

    public static ServerResult successWith(final Object value) {
        return new ServerResult(value, false, 0);
    }

    public static ServerResult error(final int resId) {
        return new ServerResult(null, true, resId);
    }

    public static ServerResult errorWith(final Object value, final int resId) {
        return new ServerResult(value, true, resId);
    }

    /**
     * Omits the value, so logs show just the flag and the code.
     */
    @Override
    public String toString() {
        return "isError:" + isError + ",resId:" + resId;
    }

}
