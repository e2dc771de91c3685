package jp.co.welrirel.android.xmdf;

public class LtxFontSizeDataInfo {
    
	/**
	 * Both arrays are kept by reference, and the getters return the same arrays rather than
	 * copies.
	 */
	private LtxFontSizeInfo[] fontSizeVInfo; // 縦情報
	private LtxFontSizeInfo[] fontSizeHInfo; // 横情報
	

	/**
	 *  コンストラクタ
	 * 
	 * @param fontSizeVInfo
	 *           文字サイズ縦情報
	 * @param fontSizeHInfo
	 * 			文字サイズ横情報
	 * @throws IllegalArgumentException
	 *             引数がnullの場合に発生。
	 */
	public LtxFontSizeDataInfo(LtxFontSizeInfo[] fontSizeVInfo, LtxFontSizeInfo[] fontSizeHInfo) {
        // Either array being null is rejected before any field is set. Empty arrays are accepted.
        if(fontSizeVInfo==null||fontSizeHInfo==null){
            throw new IllegalArgumentException();
        }
		this.fontSizeVInfo = fontSizeVInfo;
		this.fontSizeHInfo = fontSizeHInfo;
    }
	
   /**
     * 文字サイズ縦情報を取得する
     * 
     * @return 文字サイズ縦情報
     */
	public LtxFontSizeInfo[] getFontSizeVInfo() {
		
		return this.fontSizeVInfo;
	 }
	
	 /**
     * 文字サイズ横情報を取得する
     * 
     * @return 文字サイズ横情報
     */
	public LtxFontSizeInfo[] getFontSizeHInfo() {
		
		return this.fontSizeHInfo;
	 }
}
