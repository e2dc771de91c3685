/*
 * Option menu entries, each holding a Japanese label, an English label, a one-letter shortcut and
 * a key code number, all fixed at construction and read back through the getters.
 */
package jp.co.telteno.android.bsreader.resource;

public enum ResOptionMenu {
	/** 戻る */BACK("戻る","BACK",'B',30),
	/** 実行 */EXECUTION("実行","EXECUTION",'R',46),
	/** 機能 */MENU("機能","FUNCTION",'M',41),
	/** 移動 */MOVE("移動","MOVE",'V',50),
	/** ズーム */ZOOM("ズーム","ZOOM",'Z',54),

	/** 全体表示(縮小) */WHOLE_ON("全体表示","WHOLE",'W',51),
	/** 拡大表示 */WHOLE_OFF("拡大表示","ENLARGED",'W',51),

	/** シークエンス(解除) */SEQUENCE_ON("フリースクロール","FREE SCROLL",'F',34),
	/** シークエンス */SEQUENCE_OFF("フリースクロール解除","STEP SCROLL",'F',34)
	;

	private String menuJP;				//メニューストリング(日本語)
	private String menuEN;				//メニューストリング(英語)
	/**
	 * The toggle pairs WHOLE_ON/WHOLE_OFF and SEQUENCE_ON/SEQUENCE_OFF share their shortcut and
	 * key code ('W' with 51, 'F' with 34), so only their labels tell the two entries of a pair
	 * apart.
	 */
	private char   key;					//ショートカットキー用アルファベット1文字
	private int    keyCode;				//キーコード番号

	private ResOptionMenu(String menuJP,String menuEN,char key,int keyCode) {
		this.menuJP = menuJP;
		this.menuEN = menuEN;
		this.key = key;
		this.keyCode = keyCode;
	}

	/** コマンドストリング(日本語)を取得 */
	public String getStringJP() {
		return menuJP;
	}

	/** コマンドストリング(英語)を取得 */
	public String getStringEN() {
		return menuEN;
	}

	/** ショートカットキーを取得 */
	public char getShotCutKey() {
		return key;
	}

	/** キーコードを取得 */
	public int getKeyCode() {
		return keyCode;
	}
}
