/*
 * Drives the reader's main menu, page-jump menu and confirmation dialogs on an AbstractBSCanvas.
 * procMainmenu builds a MenuModel from the face, bookmark and canvas state, hands it to the
 * viewer, calls waitRun on the canvas, and then returns the static result that the menu side
 * stores through setMainmenuResult. Link, phone, mail, page-jump and end-of-contents requests open
 * a canvas dialog identified by a numeric index; the first three also store a pending target.
 * setDialogSelectedIndex later reads the choice from BSDialog, acts on it according to that dialog
 * index, and usually resets the dialog state. paintWait asks for a redraw and polls until the
 * canvas clears its update flag.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.util.MailTo;
import jp.co.telteno.android.bsreader.util.PhoneTo;
import jp.co.telteno.android.bsreader.util.UrlJump;

/**
 * メニューコントローラクラス
 *
 *
 */
public class BSMenu implements BSDef {
	private AbstractBSCanvas		m_canvas = null;
	private AbstractBSViewer		m_parent = null;
	private BSFace			m_face = null;

	/**
	 * Page and koma picked from the jump table by setIndexResult or setBunkoIndexResult, and read
	 * back through the getters.
	 */
	private int m_nJumpResult0;
	private int m_nJumpResult1;
	/**
	 * Static so the menu screen can set it without an instance; procMainmenu reads it after
	 * waitRun returns.
	 */
	private static int m_nMainmenuResult;

	private MailTo	m_mailTo;
	private PhoneTo	m_phoneTo;
	private UrlJump	m_urlJump;

	/**
	 * The current page and the allowed range, all 1-based, handed to the canvas move menu.
	 */
	protected int	m_nMovemenuNow;
	private int	m_nMovemenuMin;
	private int	m_nMovemenuMax;
	private int viewMode = 0;

	public BSMenu(AbstractBSCanvas canvas, BSFace face) {
		super();
		m_canvas	= canvas;
		// The canvas context must be an AbstractBSViewer for startMainMenu to be reachable.
		m_parent	= (AbstractBSViewer)m_canvas.getContext();
		m_face		= face;
	}

	/***************************************************************************************
	/* メインメニューの呼び出し
	/***************************************************************************************/
	public int procMainmenu(BookmarkDetail detail) {
		// The rotation menu value is 0 while the main menu is open and 1 after it closes.
		m_canvas.setRotationMenu(0);		// rotation_menu

		MenuModel modelData = createMenuModel(detail);

		m_parent.startMainMenu(modelData);					// canvas同期
		// The viewer is started before waitRun, and the result is read only after waitRun returns.
		m_canvas.waitRun();

		m_canvas.setRotationMenu(1);		// rotation_menu

		return m_nMainmenuResult;

	}

	public MenuModel createMenuModel(BookmarkDetail detail) {
		MenuModel data = new MenuModel();
		data.setGuid(BSFace.getGuid());
		data.setIndex(m_face.getMenuIndexData());
		data.setSaveBookmarkDetail(detail);
		data.setInitBookmark(BSBookmark.isInitBookmark());

		if (m_canvas.m_master != null) {
			data.setArraySegmentPageCount(m_canvas.m_master.getArraySegmentPageCount());
		}

		int mode = m_face.getViewerMode();
		data.setMode(mode);
		// Viewer mode 4 adds the bunko index page, back-link flag and move-menu flag, so
		// m_canvas.m_bunko must be set in that mode.
		if (mode == 4) {
			data.setBunkoIndexPageNo(m_canvas.m_bunko.getBunkoJumpPage());
			data.setIsBunkoBackLink(m_canvas.m_bunko.m_bunkoEvt.isBackLink());

			data.setDisenableMoveMenu(m_canvas.m_face.isDisenableMoveMenu());
		}

		String version = "5.3.10";
		data.setVersion(version);

		// story info
		data.setAboutContents(m_face.getStoryinfo().replaceAll("\\r\\n", "\n"));

		if (m_canvas.m_nextbook != null) {
			data.setNextSearchCP(m_canvas.m_nextbook.isNextSearchCP());
		}

		return data;
	}

	/***************************************************************************************
	/* メインメニューの結果
	/***************************************************************************************/
	/**
	 * 目次の選択結果をセット
	 * @param index
	 */
	public void setIndexResult(int index) {
		// All three values come from the same jump table entry.
		m_nJumpResult0 = m_face.getJumpTablePage(index);
		m_nJumpResult1 = m_face.getJumpTableKoma(index);
		viewMode = m_face.getJumpTablViewMode(index);
	}

	/** ページ番号 */
	public int getJumpTablePage() {
		return m_nJumpResult0;
	}

	/** コマ番号 */
	public int getJumpTableKoma() {
		return m_nJumpResult1;
	}

	public int getJumbTableViewMode() {
		return viewMode;
	}

	public void setBunkoIndexResult(int index) {
		// In bunko the index is the page itself, the koma is 0 and the view mode is forced to 4.
		m_nJumpResult0 = index;			// 文庫の場合は１レベルのインデックスのみ
		m_nJumpResult1 = 0;
		viewMode = 4;
	}

	public static void setMainmenuResult(int index) {
		m_nMainmenuResult = index;
	}

	public static int getMainmenuResult() {
		return m_nMainmenuResult;
	}

	/***************************************************************************************
	/* ページジャンプ
	/***************************************************************************************/
	public boolean procMovemenu(int index) {
		// The range is computed and passed to the canvas even when a dialog is already open; in
		// that case false is returned and no page-jump dialog is shown.
		setupMovemenu(index);

		m_canvas.m_move.setMoveMenuPosition(m_nMovemenuNow, m_nMovemenuMin, m_nMovemenuMax);		// カンバスへ
		if (m_canvas.isDialogMessageBox()) return false;

		m_canvas.setDialogMessageBox(true);
		// Dialog 9 is the page jump; setDialogSelectedIndex converts its result through
		// exitMovemenu.
		m_canvas.setDialgMessage(9, null, null, null);

		return true;
	}
	/**
	 * ページジャンプの現在位置と範囲を設定
	 */
	private void setupMovemenu(int index) {
		// Only viewer modes 2 to 4 update the range; other modes keep the previous values.
		switch (m_face.getViewerMode()) {
			case 2:
			case 3:
			case 4:
				if (m_canvas.m_master == null) {
					// Without a master, pages are file indices shifted to 1-based; for example,
					// index 0 gives now 1 and a range of 1..getFileMax().
					m_nMovemenuNow = index+1;
					m_nMovemenuMin = 1;
					m_nMovemenuMax = m_face.getFileMax();
				}
				else {
					m_nMovemenuNow = m_canvas.m_master.getNowPageNo(index);
					m_nMovemenuMin = 1;
					m_nMovemenuMax = (m_canvas.m_master.getTotalPageCount());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * ページジャンプダイアログの結果をページ番号に変換
	 */
	private int exitMovemenu(int result) {
		// A result of -1 passes through unchanged; in modes 2 to 4 the 1-based choice goes back to
		// 0-based, so 5 becomes 4.
		if (result != -1) {
			switch (m_face.getViewerMode()) {
				case 2:
				case 3:
				case 4:
					result--;
					break;
				default:
					break;
			}
		}
		return result;
	}

	/***************************************************************************************
	/* 終了時の確認ダイアログ
	/***************************************************************************************/
	public int selContentsFinish() {
		// Nothing is shown if a dialog is already open; the method returns 0 in every case.
		if (m_canvas.isDialogMessageBox()) return 0;
		String[] list = ResourceString.getResStringList(ResString.CONTENTSEND_DIALOG_LIST);

		// For the streaming option without NextSearch CP, the last list entry is removed, so a
		// three-item list becomes two.
		if ((SolutionOptions.SP_STREAMING == AbstractBSCanvas.getSulutionOption()) &&
			(!((m_canvas.m_nextbook != null) && (m_canvas.m_nextbook.isNextSearchCP())))) {
			// NextSearch(CP)が無効の場合は最後の項目を削除
			ArrayList<String> temp = new ArrayList<String>(Arrays.asList(list));
			temp.remove(temp.size()-1);
			list = temp.toArray(new String[temp.size()]);
		}

		m_canvas.closeOptionMenu();

		m_canvas.setDialgMessage(3, null, null, list);
		m_canvas.setDialogMessageBox(true);
		repaint();

		m_canvas.closeOptionMenu();

		return 0;
	}

	/***************************************************************************************
	/* ダイアログの選択結果を取得
	/***************************************************************************************/
	public int setDialogSelectedIndex() {
		int result = BSDialog.getSelectedIndex();
		int index = m_canvas.getDialogIndex();

		// A negative result returns at once, skipping the reset of the dialog state at the end.
		if (result < 0) return result;

		// For the URL, phone and mail dialogs (2, 7 and 8), choice 0 launches the stored target. A
		// missing target returns early without the reset; otherwise the target is cleared whatever
		// the choice.
		if (index == 2) {
			if (result == 0) {
				if ((m_urlJump == null) || m_urlJump.isNull()) return result;
				m_urlJump.startUrlJump(m_canvas.getContext());
			}
			m_urlJump = null;
		} else if (index == 7) {
			if (result == 0) {
				if ((m_phoneTo == null) || m_phoneTo.isNull()) return result;
				m_phoneTo.startPhoneTo(m_canvas.getContext());
			}
			m_phoneTo = null;
		} else if (index == 8) {
			if (result == 0) {
				if ((m_mailTo == null) || m_mailTo.isNull()) return result;
				m_mailTo.startMailTo(m_canvas.getContext());
			}
			m_mailTo = null;
		} else if (index == 5) {
			// Choice 0 of dialog 5 returns without the common reset.
			if (result == 0) {
				return result;
			}
		} else if (index == 9) {
			// The page-jump result returns as a 0-based page number and skips the common reset.
			return exitMovemenu(result);
		} else if (index == 3 || index == 14) {
			switch(result) {
				case 1:
					return result;
				case 0: // 解除:auto bookmark削除
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialogIndex(4);
					m_canvas.setDeleteAutoBookmark(true);
					paintWait();
					return result;
				case 2:
					if (m_canvas.m_nextbook != null && m_canvas.m_nextbook.isNextSearchCP()) {
						String titleNS = ResourceString .getResString(ResString.NS_DIALOG_TITLE);
						boolean resultns = m_canvas.m_nextbook.nsSearchContents(10);
						if (resultns) {
							if (m_canvas.m_nextbook.m_next != null) {
								String msg =  m_canvas.m_nextbook.getMesDialogBody();
								int nsResult = 0;
								// Dialog type 1 opens dialog 12 and type 2 opens dialog 13; any
								// other type falls through to the common reset.
								switch (m_canvas.m_nextbook.getNSDialogType()) {
									case 1:
										nsResult = 12;
										break;
									case 2:
										nsResult = 13;
										break;
								}
								if (nsResult != 0) {
									m_canvas.setDialogMessageBox(true);
									m_canvas.setDialgMessage(
											nsResult, titleNS,
											msg, null);
									paintWait();
									// This marks that the next-search dialog came from end dialog
									// 3, which changes how dialogs 12 and 13 finish.
									if (index == 3) {
										m_canvas.m_nextbook.setCallNextSearch_EndDialog(true);
									}
									BSDialog.resetSelectedIndex();
									// The selection is cleared and -1 is returned, so the caller
									// sees no choice while the new dialog is open.
									return -1;
								}
							}
						} else {
							// When the search fails, dialog 11 shows the search message instead.
							m_canvas.setDialogMessageBox(true);
							String msg =  m_canvas.m_nextbook.getMesDialogBody();
							m_canvas.setDialgMessage(
									11,
									titleNS, msg, null);
							paintWait();
						}
					}
					break;
				default:
					break;
			}
		} else if (index == 13 && result == 0) {
			m_canvas.m_bmk.resetBookMark();
			m_canvas.m_nextbook.nsInitializeNext();
			
			m_canvas.m_master = null;
			
			if (m_canvas.m_nextbook.isCallNextSearch_EndDialog()) {
				m_canvas.deleteBookMark(0);
			}
			m_canvas.m_bmk.enableSaveBkmk(false);
			return result;
		} else if (index == 12) {
			BSSearchContents nsInfo = m_canvas.m_nextbook;
			if (result == 0 && nsInfo != null && nsInfo.m_next != null) {
				m_canvas.setNSfinishURL(nsInfo.m_next.m_strName);
			}
			if (nsInfo.isCallNextSearch_EndDialog()) {
				m_canvas.exitWithDeleteBookMark(false);
			} else {
				m_canvas.exit();
			}
			m_canvas.m_bmk.enableSaveBkmk(false);
		}


		// The common tail marks the canvas for redraw, clears the selection and closes the dialog
		// index.
		m_canvas.setUpdate(true);
		BSDialog.resetSelectedIndex();
		m_canvas.setDialogIndex(0);

		return result;
	}

	/**
	 * URLジャンプ
	 * @param url
	 */
	public boolean urlJump(String url) {
		if (url == null) return false;
		// The target is stored before the open-dialog check, so it replaces any earlier pending
		// URL even when this call returns false.
		m_urlJump = new UrlJump(url);

		if (m_canvas.isDialogMessageBox()) return false;
		m_canvas.setDialogMessageBox(true);
		String dialogTitle = ResourceString.getResString(ResString.INTENT_BRWSCHK_TITLE);
		m_canvas.setDialgMessage(2, dialogTitle, url, null);
		return true;
	}

	public boolean phoneTo(String phoneNumber) {
		if (phoneNumber == null) return false;
		m_phoneTo = new PhoneTo(phoneNumber);

		if (m_canvas.isDialogMessageBox()) return false;
		m_canvas.setDialogMessageBox(true);
		String dialogTitle = ResourceString.getResString(ResString.INTENT_PHONECHK_TITLE);
		m_canvas.setDialgMessage(7, dialogTitle, phoneNumber, null);
		return true;
	}

	public boolean mailTo(String mail) {
		if (mail == null) return false;
		m_mailTo = new MailTo(mail);

		if (m_canvas.isDialogMessageBox()) return false;
		m_canvas.setDialogMessageBox(true);
		String dialogTitle = ResourceString.getResString(ResString.INTENT_MAILCHK_TITLE);
		m_canvas.setDialgMessage(8, dialogTitle, mail, null);
		return true;
	}

	/*-------------------------------------------------------------------------------------------------------------------------
	 * 描画 処理
	 *-------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * 再描画 処理
	 */
	private void repaint() {
		m_canvas.repaint();
	}

	/**
	 * 再描画を要求し、描画が終わるまで待機
	 */
	public void paintWait() {
		m_canvas.setUpdate(true);
		repaint();

		try {
			// Polls every 40 ms until the canvas clears its update flag; an interruption simply
			// ends the wait.
			while (m_canvas.isUpdate()) {
				Thread.sleep(40L);
				Thread.yield();
			}
		} catch (InterruptedException e) {
		}
	}

}
