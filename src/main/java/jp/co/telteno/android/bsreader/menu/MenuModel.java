/*
 * Serializable holder of menu screen state: version text, an index list, a mode, the selected
 * entries, a bookmark to save, a guid, per-segment page counts and several navigation flags. It
 * only stores and returns values and does no validation. Arrays and objects are kept by reference,
 * so callers that change them after setting also change this model. Serializing it needs every
 * non-null field value to be serializable.
 */
package jp.co.telteno.android.bsreader.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;

public class MenuModel implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 709356253252107706L;
	private String version;
	/**
	 * Raw list with unchecked element types; its elements must be serializable for the model to
	 * serialize.
	 */
	private List index=null;
	private int mode;
	private int selectedIndex;
	private boolean initBookmark;
	private int selectedBookmark;
	private String aboutContents;
	/**
	 * A non-null value must be Serializable, or serializing the model throws
	 * NotSerializableException.
	 */
	private BookmarkDetail saveBookmarkDetail;
	private byte[] guid;
	/**
	 * The caller's array is stored as given, so later edits to it show through.
	 */
	private int []arraySegmentPageCount;
	private int bunkoIndexPageNo;
	private boolean isBunkBackLink;
	private boolean isDisenableMoveMenu;
	/**
	 * 次の検索の時はCPページから検索
	 */
	private boolean isNextSearchCP;
	
	/**
	 * The index starts as an empty list, so getIndex returns non-null until setIndex is passed
	 * null.
	 */
	public MenuModel(){
		index = new ArrayList();
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public List getIndex() {
		return index;
	}
	public void setIndex(List index) {
		this.index = index;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public void setInitBookmark(boolean isInitBookmark) {
		this.initBookmark = isInitBookmark;
	}
	public boolean getInitBookmark() {
		return initBookmark;
	}
	public int getSelectedBookmark() {
		return selectedBookmark;
	}
	public void setSelectedBookmark(int selectedBookmark) {
		this.selectedBookmark = selectedBookmark;
	}
	public String getAboutContents() {
		return aboutContents;
	}
	public void setAboutContents(String aboutContents) {
		this.aboutContents = aboutContents;
	}
	public BookmarkDetail getSaveBookmarkDetail() {
		return saveBookmarkDetail;
	}
	public void setSaveBookmarkDetail(BookmarkDetail saveBookmarkDetail) {
		this.saveBookmarkDetail = saveBookmarkDetail;
	}
	public byte[] getGuid() {
		return guid;
	}
	public void setGuid(byte[] guid) {
		this.guid = guid;
	}
	public int[] getArraySegmentPageCount() {
		return arraySegmentPageCount;
	}
	public void setArraySegmentPageCount(int[] arraySegmentPageCount) {
		this.arraySegmentPageCount = arraySegmentPageCount;
	}
	public void setBunkoIndexPageNo(int bunkoIndexPageNo) {
		this.bunkoIndexPageNo = bunkoIndexPageNo;
	}
	public int getBunkoIndexPageNo() {
		return bunkoIndexPageNo;
	}
	/**
	 * The value is stored in isBunkBackLink and read back by isBunkoBackLink.
	 */
	public void setIsBunkoBackLink(boolean isBunkBackLinkOnePageMove) {
		this.isBunkBackLink = isBunkBackLinkOnePageMove;
	}
	public boolean isBunkoBackLink(){
		return isBunkBackLink;
	}

	public boolean isDisenableMoveMenu() {
		return isDisenableMoveMenu;
	}

	public void setDisenableMoveMenu(boolean disenableMoveMenu) {
		isDisenableMoveMenu = disenableMoveMenu;
	}

	/**
	 * @return the isNextSearchCP
	 */
	public boolean isNextSearchCP() {
		return isNextSearchCP;
	}

	/**
	 * @param isNextSearchCP the isNextSearchCP to set
	 */
	public void setNextSearchCP(boolean isNextSearchCP) {
		this.isNextSearchCP = isNextSearchCP;
	}
}
