package jp.co.ixvano.ebook.fragments;

import java.util.Date;

/**
 * IMEI差し替え画面で表示する一行分の情報を保持する
 */
class ImeiRecord {
	/** フラグメントへの参照 */
	final ImeiReplaceFragment fragment;

	/** 登録名 */
	String name;

	/** 登録日 */
	Date registeredDate;

	/** IMEI */
	String imei;

	/**
	 * コンストラクタ
	 * @param fragment ImeiReplaceFragment
	 */
	ImeiRecord(ImeiReplaceFragment fragment) {
		// Only the fragment is fixed here; the other fields are filled in afterwards.
		this.fragment = fragment;
	}
}
