package jp.co.welrirel.android.xmdf;

/**
 *
 * XMDFファイル内及び、XMDFブック内の検索検索結果情報クラス.
 */
public class SearchAllListInfo {

    /**
     * The no-argument constructor leaves every field null or zero. The indexed getters then throw
     * NullPointerException when they read the array length.
     */
    private String searchedWord;
    private int hitCount;
    private String xmlString;
    private String[] resultString;
    private long[] flowID;
    private int[] blockNo;
    private String[] paramString;

    /**
     * XMDFファイル内及び、XMDFブック内の検索検索結果情報クラスのコンストラクタ.
     */
    public SearchAllListInfo() {
    }

    /**
     * XMDFファイル内及び、XMDFブック内の検索検索結果情報クラスのコンストラクタ.
     *
	 * @param hitCount 該当列数
	 * @param resultString one row data format xml data
	 * @param flowID 各xmlに対応するflowIDリスト
	 * @param blockNo 各xmlに対応するブロック番号リスト（章毎に手動）
	 * @param paramString 各xmlに対応するパラメータ文字列リスト
     */
    public SearchAllListInfo(
		String searchedWord,
		int hitCount, String xmlString,
		String[] resultString,
                long[] flowID,
		int[] blockNo,
                String[] paramString ) {
      	try {
    	ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
    	// hitCount must be between 0 and 32767 (0x7FFF).
    	argumentCheck.check(0, 32767, hitCount);

    	// With hitCount 0, the arrays are stored unchecked and may be null or of any length.
    	if (hitCount != 0) {
			// hitCountが0のときは、以下の配列のチェックは行わない。
			argumentCheck.checkCount(resultString.length, hitCount);
			// For a nonzero hitCount, every array must be non-null, or .length throws
			// NullPointerException. Element ranges are checked only when checkCount reports that
			// the length matches.
			if (argumentCheck.checkCount(flowID.length, hitCount)) {
				argumentCheck.check(0L, 0xffffffffL, flowID);
			}
			if (argumentCheck.checkCount(blockNo.length, hitCount)) {
				// Block numbers are limited to 0 through 0xffff.
				argumentCheck.check(0, 0xffff, blockNo);
			}
			argumentCheck.checkCount(paramString.length, hitCount);
    	}

		// searchedWord and xmlString are not checked. The arrays are kept by reference, not
		// copied, so later changes by the caller show through.
		this.searchedWord = searchedWord;
    	this.hitCount = hitCount;
        this.xmlString = xmlString;
        this.resultString = resultString;
        this.flowID = flowID;
        this.blockNo = blockNo;
        this.paramString = paramString;

      } catch (IllegalArgumentException e) {
      		throw e;
      }
    }

    /**
     * 検索した単語を取得します。
     *
     * @return searchedWord
     * @throws 無し
     */
    public String getSearchedWord() {
	return searchedWord;
    }

    /**
     * 該当件数を取得します。
     *
     * @return hitCount
     * @throws 無し
     */
    public int getHitCount() {
	return hitCount;
    }

    /**
     *　指定範囲のすべてのxmlデータを取得します。
     *
     * @return xmlString
     * @throws 無し
     */
    public String getXmlString() {
	return xmlString;
    }

    /**
     *　XMLデータの指定した検索結果にあたる番目のの文字列に処理したXMLデータを取得します。.
     *
     * @param hitNo 該当する列（0 〜 hitCount -1の範囲）
     * @return resultString
     * @throws IllegalArgumentException 配列サイズ未満の値を指定した場合
     */
    public String getHitDataResultString(int hitNo) {
      	try {
    	ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
      	int len = resultString.length;
    	// hitNo is checked against this array's own length, not against hitCount.
    	argumentCheck.checkCountFn(len, hitNo);

    	return resultString[hitNo];
      	} catch (IllegalArgumentException e) {
      		throw e;
      	}
    }

    /**
     * 全検索の場合は全検索データに対応するflowIDを取得します。
     *
     * @param hitNo 該当する列（0 〜 hitCount -1の範囲）
     * @return flowID
     * @throws IllegalArgumentException 配列サイズ未満の値を指定した場合
     */
    public long getHitDataFlowID(int hitNo) {
       	try {
    	ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
       	int len = flowID.length;
    	argumentCheck.checkCountFn(len, hitNo);

    	return flowID[hitNo];
       } catch (IllegalArgumentException e) {
    		throw e;
    	}
    }

    /**
     * 全検索の場合は全検索データに対応するflowIDの配列を取得します。
     *
     * @return flowID  hitCountと同じサイズの配列
     * @throws 無し
     */
    public long[] getFlowID() {
		// This returns the internal array itself, so writes by the caller change this object.
		return flowID;
     }


    /**
     * 全検索の場合対応するHTMLブロック番号を取得します。
     *
     * @param hitNo 該当する列（0 〜 hitCount -1の範囲）
     * @return blockNo
     * @throws IllegalArgumentException 配列サイズ未満の値を指定した場合
     */
    public int getHitDataBlockNo(int hitNo) {
      	try {
    	ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
       	int len = blockNo.length;
    	argumentCheck.checkCountFn(len, hitNo);

    	return blockNo[hitNo];
       } catch (IllegalArgumentException e) {
      		throw e;
      	}
    }

    /**
     * 全検索の場合対応するHTMLブロック番号の配列を取得します。
     *
     * @return blockNo  hitCountと同じサイズの配列
     * @throws 無し
     */
    public int[] getBlockNo() {
		// This returns the internal array, not a copy.
		return blockNo;
     }

    /**
     * 全検索の場合対応するパラメータ文字列を取得します。
     *
     * @param hitNo 該当する列（0 〜 hitCount -1の範囲）
     * @return paramString
     * @throws IllegalArgumentException hitNoに負数、配列より大きい値を指定した場合
     */
    public String getHitDataParamString(int hitNo) {
     	try {
    	ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
       	int len = paramString.length;
    	argumentCheck.checkCountFn(len, hitNo);

    	return paramString[hitNo];
       } catch (IllegalArgumentException e) {
      		throw e;
      	}
    }
}
