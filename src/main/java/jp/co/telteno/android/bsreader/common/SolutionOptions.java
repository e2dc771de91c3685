package jp.co.telteno.android.bsreader.common;

/**
 * <p>
 * モバイルソリューション仕様
 * </p>
 * 
 */
public enum SolutionOptions {
	/**
	 * DEFAULT is the baseline; SP_STREAMING is the only other variant.
	 */
	DEFAULT,
	SP_STREAMING;
}
