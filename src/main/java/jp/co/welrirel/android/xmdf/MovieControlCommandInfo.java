package jp.co.welrirel.android.xmdf;

/**
 * 動画再生リクエストに付く付加情報。ライブラリから渡され、アプリは読まない。
 */
public class MovieControlCommandInfo {
}
