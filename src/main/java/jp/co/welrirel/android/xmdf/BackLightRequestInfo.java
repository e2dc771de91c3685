package jp.co.welrirel.android.xmdf;

/**
 * バックライトリクエストに付く付加情報。ライブラリから渡され、アプリは読まない。
 */
public class BackLightRequestInfo {
}
