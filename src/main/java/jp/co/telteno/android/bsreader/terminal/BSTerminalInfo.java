package jp.co.telteno.android.bsreader.terminal;

public class BSTerminalInfo {

	// 情報リスト
	private static final TerminalEntry termInfo[] =
	{
		// id	encoding,	obfuscateId		obfuscateTable
		new TerminalEntry(	 8,	"MS932"),
		new TerminalEntry(	10,	"MS932"),
		new TerminalEntry(	11,	"MS932"),
		new TerminalEntry(	14,	"MS932"),
		new TerminalEntry(	17,	"MS932"),
		new TerminalEntry(	21,	"MS932",	4,	new int[] {
																0,3,5,1,7,6,2,4	}),
		new TerminalEntry(	29,	"UTF-8",	198,new int[] {
																6,1,0,3,7,2,4,5	}, false, 46)

	};
	public static int getTerminalCount()
	{
		return termInfo.length;
	}
	/**
	 * The index is the array position, so getTerminalID(0) returns 8; an index outside 0..6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getTerminalID(int index)
	{
		return termInfo[index].getTerminalId();
	}
	public static String getEncode(int index)
	{
		return termInfo[index].getEncoding();
	}
	public static int getObfusvateID(int index)
	{
		return termInfo[index].getObfuscateId();
	}
	/**
	 * Returns a fresh copy from TerminalEntry, or null for the entries built without a table.
	 */
	public static int[] getObfusvateTable(int index)
	{
		return termInfo[index].getObfuscateTable();
	}
	public static boolean isSmartphone(int index){
		return termInfo[index].isSmartphone();
	}
	/**
	 * Returns 46 for the entry with ID 29 and 0 for every other entry.
	 */
	public static int getGPPID(int index){
		return termInfo[index].getGppId();
	}
}
