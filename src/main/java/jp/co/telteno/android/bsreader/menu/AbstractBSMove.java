/*
 * Contract for a move menu: it takes a page, pane and balloon position and builds an AlertDialog.
 */
package jp.co.telteno.android.bsreader.menu;

import android.app.AlertDialog;

public abstract class AbstractBSMove {
	public abstract void setMoveMenuPosition(int pageNo, final int paneNo, final int valloonId);
	public abstract  AlertDialog showDialogMoveMenu();
}
