/*
 * Java face of a native book viewer. It loads the xmdf_CA library in a static initializer, stores
 * the handle returned by JNI_initialize in the inherited heapPtr, and forwards almost every public
 * call to a private native method. Each wrapper rethrows whatever the native call throws,
 * unchanged. Listener setters only store references, and setActiveObject hands all five to the
 * superclass together. The comic controller is built once from heapPtr and then reused, and
 * destroy is the only route to native teardown.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

public final class BookView extends XmdfViewer {

	
	/**
	 * Values for the initMode argument of open, passed straight through to JNI_open.
	 */
	public static final int INIT_BOOK_VIEWER		= 0;
	public static final int INIT_SEARCH_ALL		= 1;
	public static final int INIT_TRANSLATE		= 2;
	public static final int INIT_TRANSLATE_PREVIEW	= 3;
	
	public static final int XE_OPEN_KIND_NORMAL			= 0;
	public static final int XE_OPEN_KIND_CONNECTSUBFLOW	= 1;
	
	public static final int XE_SELSTR_MODE_INITIALIZED		= 0;
	public static final int XE_SELSTR_MODE_SELECTING_START	= 1;
	public static final int XE_SELSTR_MODE_SELECTING_END	= 2;
	public static final int XE_SELSTR_MODE_SELECTED			= 3;

	public static final int CHAR_SEL_NON					= 0;
	public static final int CHAR_SEL_CHAR					= 1;
	public static final int CHAR_SEL_JWORDENGWORD			= 2;
	public static final int CHAR_SEL_ENGWORD				= 3;
	public static final int CHAR_SEL_ENGWORDS				= 4;
	public static final int CHAR_SEL_ENGSENTENCE			= 5;
	public static final int CHAR_SEL_JWORDENGWORDS			= 6;
	/**
	 * The two ENTERTYPE values are separate bits (0x10 and 0x20) above the 0 to 6 selection kinds,
	 * so they do not overlap those kinds when combined bitwise.
	 */
	public static final int CHAR_SEL_ENTERTYPE_FOCUSKEEP	= 0x000020;
	public static final int CHAR_SEL_ENTERTYPE_NORMAL		= 0x000010;

	
	private ComicController		comicController			= null;
	private VibrationRequestListener cVibration = null;
	private BackLightRequestListener cBackLight = null;
	private MediaControlCommandListener cMediaControlListener = null;
	private MediaUpdateListener cMediaUpdateListener = null;
	private ScrollUpdateListener mScrollUpdateListener = null;
	
	static {
		// Runs once when the class is first initialised, before any constructor, so each native
		// method below resolves against this library; if the library is missing, class loading
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("xmdf_CA");
	}

	
	/**
	 * The native side returns the handle kept in heapPtr, which getComicController later passes
	 * on; if JNI_initialize throws, the exception propagates and the constructor does not
	 * complete.
	 */
	public BookView() {
		super();
		try {
			heapPtr = JNI_initialize();
		} catch(RuntimeException rte) {
			throw(rte);
		}
	}
	
	
	@Override
	protected void finalize()
 {
		return;
	}
	
	@Override
	public void destroy() {
		try {
			JNI_finalize();
		} catch(IllegalStateException ise ) {
			throw(ise);
		} catch(RuntimeException rte) {
			throw(rte);
		}
	}
	
	public int getCurrentRate() {
		final int currentRate;

		try {
			currentRate = JNI_getCurrentRate();
		}catch(RuntimeException rte) {
			throw(rte);
		}

		return currentRate;
	}
	
	/**
	 * All arguments go unchanged to JNI_open, including the starting position and the target
	 * canvas and source rectangle; state or argument problems surface as the exceptions rethrown
	 * below.
	 */
	public void open(java.lang.String path, java.lang.String password,
			BookMark intialPos, FontInfo fontinfo,
			android.graphics.Canvas canvas,
			android.graphics.Rect sourcerect,
			int initMode) {
		try {
			JNI_open(path, password, intialPos, fontinfo, canvas, sourcerect, initMode);
		} catch(SecurityException se ) {
			throw(se);
		} catch(IllegalStateException ise ) {
			throw(ise);
		} catch(IllegalArgumentException iae) {
			throw(iae);
		} catch(RuntimeException rte) {
			throw(rte);
		}
		return;
	}
	
	/**
	 * Returns the BookMark built by the native side on closing; it is the same type open accepts
	 * as its starting position.
	 */
	public BookMark close() {
		final BookMark bm;

		try {
			bm = JNI_close();
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}

		return bm;
	}

	public void openTableOfContents(Rect rect){
		try{
			JNI_openTableOfContents(rect);
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public void openBookInfo(Rect rect){
		try{
			JNI_openBookInfo(rect);
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public void startSelectMode(int selectKind, int type) {
		try{
			JNI_startSelectMode(selectKind, type);
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(IllegalArgumentException iae) {
			throw(iae);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public int getSelectMode() {
		try{
			return JNI_getCharSleMode();
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public int getSelectStatus() {
		try{
			return JNI_getCharSleMode();
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public int moveNextWord() {
		try{
			JNI_moveNextWord();
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
		return -1;
	}
	
	public BookConfig getBookConfig() {
		final BookConfig bookConfig;

		try {
			bookConfig = JNI_getBookConfig();
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
		return bookConfig;
	}

	
	public BookMark getBookMark() {
		BookMark bookMark;
		try {
			bookMark = JNI_getBookMark();
		} catch (IllegalStateException ise) {
			throw (ise);
		} catch (RuntimeException rte) {
			throw (rte);
		}
		return bookMark;
	}

	
	
	public BookMark getCloseInfo() {
		return null;
	}

	public void setCloseInfo(CloseInfo closeinfo) {
	}
	
	/**
	 * Creates the controller with heapPtr on the first call and returns that same instance
	 * afterwards; heapPtr is set in the constructor, so the handle is the one from JNI_initialize.
	 */
	public ComicController getComicController() {
		try {
			if (comicController == null) {
				comicController = new ComicControllerImpl(heapPtr);
			}
		}catch(RuntimeException rte) {
			throw(rte);
		}
		return comicController;
	}
	
	/**
	 * Forwards the keyword and flag and returns the native boolean as is.
	 */
	public boolean searchIndex(java.lang.String keyword, int line_rect_flag){
		try{
			return JNI_searchIndex(keyword, line_rect_flag);
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(IllegalArgumentException iae) {
			throw(iae);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public void setSearchListRect(int height){
		try{
			JNI_setSearchListRect(height);
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(IllegalArgumentException iae) {
			throw(iae);
		}catch(RuntimeException rte) {
			throw(rte);
		}
		return;
	}

	public SearchDisplayInfo getSearchDisplayInfo() {
		return null;
	}

	/**
	 * Listener setters only store the reference; nothing is validated and null is accepted.
	 */
	public void setMediaControlCommandListener(
			MediaControlCommandListener listener) {
		this.cMediaControlListener = listener;
	}

	public void setMediaUpdateListener(
			MediaUpdateListener listener) {
		this.cMediaUpdateListener = listener;
	}	
	
	public void setBackLightRequestListener(BackLightRequestListener listener) {
		this.cBackLight = listener;
	}

	public void setVibrationRequestListener(VibrationRequestListener listener) {
		this.cVibration = listener;
	}
	
	/**
	 * The cell number and count are native values returned directly; this class keeps no cell
	 * state of its own.
	 */
	public int getCurrentCellNumber() {
		try{
			return JNI_getCurrentCellNumber();
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public int getAllCellCount() {
		try{
			return JNI_getAllCellCount();
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public String getFileData(String filename, int filetype) {
		try{
			JNI_getFileData(filename, filetype);
			return null;
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	public int getFocusedEventKind() {
		try{
			return JNI_getFocusedEventKind();
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	/**
	 * id and double_focus are handed over as the caller's own arrays, so the native call can write
	 * results into them.
	 */
	public int getDrawableDotsInfo(int order, int direction, int[] id, boolean[] double_focus) {
		try{
			return JNI_getDrawableDotsInfo(order, direction, id, double_focus);
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	/**
	 * The canvas and the five ints go to JNI_drawCacheOutput in the same order.
	 */
	public void drawCacheOutput(Canvas canvas, int x, int y, int m, int n, int o) {
		try{
			JNI_drawCacheOutput(canvas, x, y, m, n, o);
		}catch(IllegalStateException ise ) {
			throw(ise);
		}catch(RuntimeException rte) {
			throw(rte);
		}
	}

	/**
	 * count is forwarded without any range check on the Java side.
	 */
	public void jumpDots(int count) {
		try {
			JNI_jumpDots(count);
		}catch(IllegalStateException ise ) {
			throw (ise);
		}catch(RuntimeException rte) {
			throw (rte);
		}
	}

	/**
	 * Passes the five stored listeners, any of which may still be null, together with objectname;
	 * a listener set after this call is not part of it.
	 */
	public void setActiveObject(java.lang.String objectname){
		super.setActiveObject(cVibration, cMediaUpdateListener, cBackLight, cMediaControlListener, mScrollUpdateListener, objectname);
	}

	/**
	 * Stored only; this class passes it on solely through setActiveObject.
	 */
	public void setScrollUpdateListener(ScrollUpdateListener listener) {
		mScrollUpdateListener = listener;
	}
	
	
	/**
	 * Private natives behind the wrappers above; their signatures must match the functions
	 * exported by xmdf_CA, so renaming one or changing its parameters breaks linking at call time.
	 */
	private native int  JNI_initialize();
	private native void JNI_finalize();
	private native void JNI_open(String filename,
			String parrword, BookMark po, FontInfo fi, Canvas cv, Rect sc, int initMode);
	private native BookMark JNI_close();
	private native void JNI_openTableOfContents(Rect sc);
	private native void JNI_openBookInfo(Rect sc);

	private native int JNI_getCurrentRate();
	private native void JNI_startSelectMode(int selectKind ,int type);
	private native BookConfig JNI_getBookConfig();
	private native int JNI_getCharSleMode();
	private native void JNI_moveNextWord();
	private native BookMark JNI_getBookMark();
	private native boolean JNI_searchIndex(String kakomi, int direction);
	private native void JNI_setSearchListRect(int height);
	private native int JNI_getCurrentCellNumber();
	private native int JNI_getAllCellCount();
	private native void JNI_getFileData(String temp,int sec);
	private native int JNI_getFocusedEventKind();
	private native int JNI_getDrawableDotsInfo(int order, int direction, int [] id, boolean[] double_focus);
	private native void JNI_drawCacheOutput(Canvas dst_rect, int m, int n, int o, int p, int q);
	private native void JNI_jumpDots(int count);
	
}
