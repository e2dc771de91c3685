/*
 * Handles a click on a slot in the bookmark save list. A slot that was saved once before gets an
 * overwrite confirmation dialog first, and an unused slot is saved at once. The dialog's OK button
 * carries the slot index in a BookmarkOverwriteClickListener, so the save happens only after the
 * user agrees. Cancel does nothing.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

class BookmarkSaveClickListener implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	BookmarkSaveClickListener(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The clicked item index doubles as the slot key in m_savedBookmarkMap, and its value says
		// whether that slot was already saved.
		Boolean savedSlot = (Boolean)menu.m_savedBookmarkMap.get(Integer.valueOf(which));
        
        if (savedSlot) {  // 1度保存したことある場合は確認ダイアログ
        	new AlertDialog.Builder(menu)
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.setTitle(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_TITLE))
        	.setMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE))
        	.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new BookmarkOverwriteClickListener(this, which))
        	.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new BookmarkUpdateCancelListener(this))
        	.setOnKeyListener(new BookmarkUpdateKeyListener(this))
        	.create()
        	.show();
        } else {
        	menu.saveBookmark(which);
        }
	}
}
