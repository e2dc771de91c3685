/*
 * Holds static lookup values: three two-entry id lists, a Blowfish key string and a one-row
 * integer table.
 */
package jp.co.telteno.android.bsreader.custom.constant;

public class BinConstSp {

	public static final int[] ENABLE_TERMINAL_IDS = new int[]{
		28,
		29,
	};
	public static final int[] ENABLE_GPP_IDS = new int[]{
		46,
		60,
	};
	public static final int[] ENABLE_ENCRYPT_IDS = new int[]{
		198,
		212,
	};
	
	public static String BLOWFISH_KEY = "BLOWFISH_KEY_PLACEHOLDER";
	public static int[][] OBFUSCATE_BIT_TABLE = {
		{6,1,0,3,7,2,4,5},
	};
}
