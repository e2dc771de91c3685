/*
 * Base for the menu states: each subclass places its menu fragment through a FragmentTransaction
 * supplied by the caller, with firstShow deciding whether a new fragment is built.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/** メニュー表示処理の基底クラス */
abstract class MenuStateHandler {
	
	final BSActivity activity;
	
	MenuStateHandler(BSActivity activity) {
		this.activity = activity;
	}
	
	abstract void show(FragmentTransaction transaction, Bundle savedInstanceState, boolean firstShow);
}
