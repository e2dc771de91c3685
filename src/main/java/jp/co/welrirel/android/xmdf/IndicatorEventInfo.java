package jp.co.welrirel.android.xmdf;

/**
 * インジケータリクエストに付く付加情報。ライブラリから渡され、アプリは読まない。
 */
public class IndicatorEventInfo {
}
