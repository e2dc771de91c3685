package jp.co.telteno.android.bsreader.terminal;

class TerminalEntry {

	private int		terminalId;		// 機種の識別ID

	private String 	encoding;		// 機種エンコードタイプ

	private int		obfuscateId;		// 難読ID
	private int[]	obfuscateTable;	// 難読テーブル

	private boolean smartphone;		// スマートフォンか
	private int		gppId;


	/**
	 * Defaults to no table, not a smartphone, and GPP ID 0.
	 */
	public TerminalEntry(int terminalId, String encoding){
		this(terminalId, encoding, 0, null, false, 0);
	}
	public TerminalEntry(int terminalId, String encoding, int obfuscateId, int[] obfuscateTable){
		this(terminalId, encoding, obfuscateId, obfuscateTable, false, 0);
	}
	public TerminalEntry(int terminalId, String encoding, int obfuscateId, int[] obfuscateTable, boolean smartphone, int gppId){

		this.setup(terminalId, encoding, obfuscateId, obfuscateTable, smartphone, gppId);
	}

	// 構築
	private void setup(int terminalId, String encoding, int obfuscateId, int[] obfuscateTable, boolean smartphone, int gppId) {

		// 基本情報
		this.terminalId		= terminalId;
		this.encoding		= encoding;
		this.smartphone 	= smartphone;
		this.gppId 			= gppId;

		// 難読情報の構築
		if(obfuscateTable == null){
			this.obfuscateId		= 0;
			this.obfuscateTable		= null;
		}
		else
		{
			// 難読化ID
			this.obfuscateId		= obfuscateId;

			// 難読化テーブル
			this.obfuscateTable 	= new int[8];
			// Copies exactly eight elements: a shorter array throws ArrayIndexOutOfBoundsException
			// and extra elements are ignored.
			for(int i = 0;i<8;i++)
			{
				this.obfuscateTable[i] = obfuscateTable[i];
			}
		}
	}


	// 取得
	public int getTerminalId() {
		return terminalId;
	}
	public String getEncoding() {
		return encoding;
	}
	public int getObfuscateId() {
		return obfuscateId;
	}
	/**
	 * Each call builds a new eight-element copy, so callers may modify the result freely.
	 */
	public int[] getObfuscateTable(){
		if(obfuscateTable == null)
		{
			return null;
		} else {
			int[] r = new int[8];
			for(int i = 0;i < 8 ;i++)
			{
				r[i] = obfuscateTable[i];
			}
			return r;
		}
	}
	public boolean isSmartphone() {
		return smartphone;
	}
	public int getGppId() {
		return gppId;
	}
}
