package jp.co.ixvano.ebook.util;

/**
 * Returns its argument unchanged, including null.
 */
public class ObjectPassthrough {

	/**
	 * 引数をそのまま返す.
	 * 
	 * @param v
	 * @return v
	 */
	public static Object passThrough(Object v) {
		return v;
	}
}
