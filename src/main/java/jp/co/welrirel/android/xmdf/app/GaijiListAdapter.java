/*
 * Shows a list of strings in which a marker character is followed by one gaiji (a character drawn
 * as an image). Each row is a GaijiItemView that is built once per position, cached, and refreshed
 * again on later getView calls. The static setView splits a string into TextViews and ImageViews,
 * using bitmaps from a SearchListView. Row data sits either in parallel arrays or, after
 * setIsItemDeletableMode(true) or delete(), in parallel lists. Every accessor checks that mode
 * flag to pick its source. Errors in the adapter callbacks go to XmdfUIBase.onXmdfException and do
 * not propagate.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

/**
 * 外字を含む文字列を表示するListAdapter。
 */
public class GaijiListAdapter extends BaseAdapter implements Filterable{
	//----------
	//フィールド
	//----------
	/**
	 * ListViewに設定された文字列配列 
	 */
	private String []mResultStringArray = null;
	/**
	 * ListViewに設定された文字列リスト
	 */
	private ArrayList mResultStringList = new ArrayList();
	/**
	 * コンテキスト
	 */
	private Context mContext = null;
	/**
	 * 文字サイズ
	 */
	float			mCharSize = -1;
	/**
	 * コンテンツ名
	 */
	String			mContentsName = null;
	/**
	 * フローIDの配列
	 */
	private long[]			mFlowIdArray = null;
	/**
	 * Flow IDs in deletable mode, kept index-aligned with mResultStringList and holding boxed Long
	 * values.
	 */
	private ArrayList		mFlowIdList = new ArrayList();
	/**
	 * ブロックIDの配列
	 */
	private int[]			mBlockIdArray = null;
	/**
	 * Block IDs in deletable mode, kept index-aligned with mResultStringList and holding boxed
	 * Integer values.
	 */
	private ArrayList		mBlockIdList = new ArrayList();
	/**
	 * 生成済みの項目Viewのキャッシュ。
	 */
	private HashMap mViewMap = new HashMap();
	/**
	 * View cache used in deletable mode, indexed by position, with null slots for rows not yet
	 * built; mViewMap is used otherwise.
	 */
	private ArrayList mViewList = new ArrayList();
	/**
	 * 項目Viewを簡易生成するかどうか。<br>
	 * trueの場合、キャッシュ済みの項目ViewをgetView()で更新しない。
	 */
	private boolean mIsSimpleCreate = false;
    BookMark mBookMark = new BookMark();
    SearchListView mSearchListView = null;
    LinearLayout.LayoutParams mViewLayout = null;
	/**
	 * <b>mIsItemDeletableMode</b>
	 * 要素が削除可能かどうか。<br>
	 * trueにすることでデータを配列からリストに移す。
	 */
	private boolean mIsItemDeletableMode = false;
	/**
	 * <b>mGetItemMode</b>
	 * getItem(int position)での戻り値についての設定。
	 */
	private byte	mGetItemMode = GET_ITEM_MODE_ORIGINAL_STRING;
 	/**
 	 * Selectors for getItem; any other value falls through to the default branch and returns the
 	 * original string.
 	 */
 	public static final byte GET_ITEM_MODE_ORIGINAL_STRING = 0;
	public static final byte GET_ITEM_MODE_NO_GAIJI_STRING = 1;
 	public static final byte GET_ITEM_MODE_ORIGINAL_STRING_IF_NO_GAIJI = 2;
 	public static final byte GET_ITEM_MODE_SET_ITEM = 3;
 	/**
 	 * <b>mGetItemObject</b>
 	 * getItem(int)で返す内容をセットする変数。
 	 * setGetItemMode(byte mode)をGET_ITEM_MODE_SET_ITEMにすることで有効化。
 	 */
 	private Object mGetItemObject = null;
 	/**
 	 * <b>mOnXmdfExceptionListener</b>
 	 * Try-Catchでエラーが発生した場合に受け取るリスナ。<br>
 	 * XmdfUIBase.onXmdfException(Exception e, OnXmdfExceptionListener onXmdfExceptionListener)に渡される。
 	 * @see jp.co.welrirel.android.xmdf.app.XmdfUIBase#onXmdfException(Exception e, OnXmdfExceptionListener onXmdfExceptionListener)
 	 */
 	private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	private static final String SIMPLE_MEAN = "";
	private static final int SIMPLE_MEAN_FONT_SIZE = 16; 
	//----------
	//メソッド
	//----------
	/**
	 * コンストラクタ。<br>
	 * 文字列配列を設定する。フローIDやブロックIDがnullの場合、0で初期化される。
	 * @param context コンテキスト。
	 * @param searchListView 外字データの取得元。
	 * @param array 設定する文字列配列。
	 * @param charSize 文字の大きさ。
	 * @param contentsName コンテンツ名。
	 * @param flowIdArray フローIDの配列。
	 * @param blockIdArray ブロックIDの配列。
	 * @param onXmdfExceptionListener エラーを受け取るリスナ。null可。
	 */
	public GaijiListAdapter(Context context, SearchListView searchListView, String[] array, float charSize, String contentsName,
							long[] flowIdArray, int[] blockIdArray, OnXmdfExceptionListener onXmdfExceptionListener)
	{
		// A null context is rejected up front because row views and loadDetailAll need it later.
		if(context == null){throw new NullPointerException();}
		mContext			= context;
		mResultStringArray	= array;
		mCharSize			= charSize;
		mContentsName		= contentsName;
		mFlowIdArray		= flowIdArray;
		mBlockIdArray		= blockIdArray;
		mSearchListView = searchListView;
		mOnXmdfExceptionListener = onXmdfExceptionListener;
		
		// Null inputs are replaced with an empty array or string so later length checks and
		// lookups need no null tests.
		if(mResultStringArray == null){
			mResultStringArray = new String[0];
		}
		if(mContentsName == null){
			mContentsName = "";
		}
		// Missing ID arrays are sized to the string array, so every row reads ID 0 rather than
		// going out of bounds.
		if(mFlowIdArray == null){
			mFlowIdArray = new long[mResultStringArray.length];
		}
		if(mBlockIdArray == null){
			mBlockIdArray = new int[mResultStringArray.length];
		}
	}
	/**
	 * コンストラクタ。<br>
	 * 文字列配列を設定する。フローIDやブロックIDがnullの場合、0で初期化される。
	 * contextがOnXmdfExceptionListenerの場合、エラーを受け取るリスナとして使う。
	 * @param context コンテキスト。
	 * @param searchListView 外字データの取得元。
	 * @param array 設定する文字列配列。
	 * @param charSize 文字の大きさ。
	 * @param contentsName コンテンツ名。
	 * @param flowIdArray フローIDの配列。
	 * @param blockIdArray ブロックIDの配列。
	 */
	public GaijiListAdapter(Context context, SearchListView searchListView, String[] array, float charSize, String contentsName,
							long[] flowIdArray, int[] blockIdArray)
	{
		this(context, searchListView, array, charSize, contentsName, flowIdArray, blockIdArray, null);
		
		// The listener is assigned after delegation because the main constructor has already
		// stored null in it.
		if(context instanceof OnXmdfExceptionListener){
			mOnXmdfExceptionListener = (OnXmdfExceptionListener)context;
		}
	}
	/**
	 * リストの項目の数を取得。<br>
	 * 文字列の数を返す。項目削除が可能な場合にはリスト内の項目数を返す。
	 * @see jp.co.welrirel.android.xmdf.app.GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public int getCount() {
		int count = 0;
		try{
			count = getResultStringSize();
			
		}catch(Exception e){
			// On failure the count stays 0, so the list shows no rows instead of throwing into the
			// widget.
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
		}

		return count;
	}
	/**
	 * 項目を取得する。<br>
	 * 設定でこの後の処理が変化。<br>
	 * デフォルトまたは, GET_ITEM_MODE_ORIGINAL_STRINGの場合 : 戻り値に変化なし。<br>
	 * GET_ITEM_MODE_NO_GAIJI_STRINGの場合                 : 外字を除いた文字列を返す。<br>
	 * GET_ITEM_MODE_ORIGINAL_STRING_IF_NO_GAIJIの場合     : 外字を含んだ文字列の場合に空文字列を返す。<br>
	 * GET_ITEM_MODE_SET_ITEMの場合                        : GetItemObjectを返す。
	 */
	public Object getItem(int position) {
		Object temp = null;
		
		try{	
			// An invalid position skips the switch and returns null in every mode, including
			// GET_ITEM_MODE_SET_ITEM.
			if(checkIsEnableIndex(position)){
		
				switch(mGetItemMode){
				case GET_ITEM_MODE_ORIGINAL_STRING: temp = getResultString(position); break;
				case GET_ITEM_MODE_NO_GAIJI_STRING: temp = getNoGaijiString(getResultString(position)); break;
				case GET_ITEM_MODE_ORIGINAL_STRING_IF_NO_GAIJI:
					if(isExistsGaiji(getResultString(position).toCharArray())){
						temp = "";
					}else{
						temp = getResultString(position);
					}
					break;
				case GET_ITEM_MODE_SET_ITEM: temp = mGetItemObject; break;
				default: temp = getResultString(position); break; 
				}
			}
		}catch(Exception e){
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
		}

		return temp;
	}
	/**
	 * positionをそのままIDとして返す。
	 */
	public long getItemId(int position) {
		
		return position;
	}
	/**
	 * 表示項目を返す。<br>
	 * 既に生成済みのものはコレクションに保持されているので、新たに生成しない。
	 * 範囲外の場合やエラー時はnullを返す。
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		GaijiItemView item = null;
		
		try{
			// convertView is ignored: each position keeps its own cached view, which is refreshed
			// in full mode and reused unchanged in simple mode.
			if(checkIsEnableIndex(position)){
				if(getCacheView(position) != null){
					if(mIsSimpleCreate == false){
						getCacheView(position).refresh();
					}
				}else{
					// The row view is built with the application context instead of the parent's
					// context.
					addCacheView(position, new GaijiItemView(this, parent.getContext().getApplicationContext(),
							getResultString(position).toCharArray(), getFlowId(position), getBlockNo(position), mIsSimpleCreate));
				}
				item = getCacheView(position);
			}
	
		}catch(Exception e){
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
			// Returning null here hands the error case to the caller instead of a half-built row.
			item = null;
		}

		return item;
	}
	/**
	 * 単一行・重力指定なしでLinearLayoutに文字列と外字を表示する。
	 * @see GaijiListAdapter#setView(SearchListView, char[], LinearLayout, int, boolean, Context, float, String, boolean, boolean, int)
	 */
	static boolean setView(SearchListView searchListView, char[] source,LinearLayout layout, int checkTextColor, boolean flg, Context context,
							float textSize, String contentsName, boolean isShowGaiji)
	{
		return setView(searchListView, source, layout, checkTextColor, flg, context,
						textSize, contentsName, isShowGaiji, true, 0);
	}
	/**
	 * LinearLayoutに文字列と外字を表示する。<br>
	 * 外字コードの次の文字を外字とみなし、画像で表示する。
	 * @param searchListView 外字データの取得元。
	 * @param source 外字コードを含む文字列。
	 * @param layout 追加先のレイアウト。
	 * @param checkTextColor 文字色。
	 * @param flg 使用しない。
	 * @param context コンテキスト。
	 * @param textSize 文字と外字のサイズ。
	 * @param contentsName コンテンツ名。
	 * @param isShowGaiji falseの場合、外字を表示せず省略する。
	 * @param isSingleLine trueの場合、一行で表示し末尾を省略する。
	 * @param align テキストのGravity。
	 * @return 外字を省略した場合true。
	 */
	public static boolean setView(SearchListView searchListView, char[] source,LinearLayout layout, int checkTextColor, boolean flg, Context context,
			float textSize, String contentsName, boolean isShowGaiji, boolean isSingleLine, int align)
	{
		// setView keeps its state in static fields shared by all adapters and calls, so the buffer
		// and flags are reset here on entry.
		mStrBuilder.delete(0, mStrBuilder.length());
		mGaiziFlg = false;
		mIsOmitGaizi = false;

		if(mTextLayout == null){
			mTextLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		// A GAIZI_CODE flushes the buffered text as a TextView and marks the next char as a gaiji.
		// For "ab", code, g, "c", this gives TextView "ab", an image for g, then TextView "c".
		for (int i = 0; i < source.length; i++) {
			if(mGaiziFlg == true){
				mGaiziFlg = false;
				if(isShowGaiji == true){
					ImageView gv = new ImageView(context);
					// The bitmap height is the text size rounded by FloatToInt; its width comes
					// from the SearchListView for this glyph.
					mWidth	= searchListView.getGaijiDataWidth(contentsName,source[i], FontInfoDef.FloatToInt(textSize));
					mColor  = searchListView.getGaijiData(contentsName, source[i], FontInfoDef.FloatToInt(textSize), mWidth, 0);
					// Pixels are made transparent before the Bitmap is built, because createBitmap
					// copies the int array.
					transparentConvert(mColor);
					Bitmap bmp = Bitmap.createBitmap(mColor,mWidth,FontInfoDef.FloatToInt(textSize),Bitmap.Config.ARGB_4444);
					gv.setImageBitmap(bmp);
					// The shared gaiji layout params are rebuilt only when the bitmap width
					// changes; the height is not compared.
					if(mGaiziLayout == null){
						mGaiziLayout = new LinearLayout.LayoutParams(
								bmp.getWidth(), bmp.getHeight());
					}else if(mGaiziLayout.width != bmp.getWidth()){
						mGaiziLayout = new LinearLayout.LayoutParams(
								bmp.getWidth(), bmp.getHeight());
					}
					mGaiziLayout.gravity = Gravity.CENTER;
					layout.addView(gv, mGaiziLayout);
				
				}else {
					// When gaiji are hidden, the buffer is not flushed at the code, so "ab", code,
					// g, "c" becomes one TextView "abc" and the call returns true.
					mIsOmitGaizi  = true;
				}
			} else {
				if (source[i] == GAIZI_CODE) {
					if(isShowGaiji == true){
						TextView tv_pre = new TextView(context);
						tv_pre.setTextSize(textSize);
						tv_pre.setGravity(align);
						tv_pre.setText(mStrBuilder);
						if(isSingleLine == true){
							tv_pre.setEllipsize(TextUtils.TruncateAt.END);
							tv_pre.setSingleLine();
						}
						tv_pre.setTextColor(checkTextColor);
						layout.addView(tv_pre, mTextLayout);
						mStrBuilder.delete(0, mStrBuilder.length());
					}
					mGaiziFlg = true;
				} else {
					mStrBuilder.append(source[i]);
					
				}
			}
		}
		// Any text left after the loop is always added as a final TextView, even an empty one, so
		// the layout gets at least one child.
		TextView tv_post = new TextView(context);
		tv_post.setTextSize(textSize);
		tv_post.setGravity(align);
		tv_post.setText(mStrBuilder);
		if(isSingleLine == true){
			tv_post.setEllipsize(TextUtils.TruncateAt.END);
			tv_post.setSingleLine();
		}
		tv_post.setTextColor(checkTextColor);
		layout.addView(tv_post, mTextLayout);
		return mIsOmitGaizi;
	}
	
	public static boolean isExistsGaiji(char[] source){
		// This is a linear scan that stops at the first marker; an empty array gives false.
		for (int i = 0; i < source.length; i++) {
			
			if(source[i] == GAIZI_CODE){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 外字コードとそれに続く外字を除いた文字列を返す。
	 */
	public static String getNoGaijiString(String original){
		StringBuilder builder = new StringBuilder();
		char[] source = original.toCharArray();
		boolean gaijiCode = false;
		// Each marker and the char after it are dropped: "a", code, "X", "b" gives "ab". A marker
		// at the very end is also dropped.
		for (int i = 0; i < source.length; i++) {
			if(gaijiCode){
				gaijiCode = false;
				continue;
			}
			
			if(source[i] == GAIZI_CODE){
				gaijiCode = true;
				continue;
			}
			
			builder.append(source[i]);
		}
		
		
		return builder.toString();
	}
	
	/**
	 * 白に近い画素を透明にする。
	 */
	private static void transparentConvert(int[] array){
		for (int i = 0; i < array.length; i++) {
			int r = Color.red(array[i]);
			int b = Color.blue(array[i]);
			int g = Color.green(array[i]);
			// Alpha is ignored: any pixel with all three channels at 200 or more, for example
			// 0xFFC8C8C8, becomes fully transparent.
			if(r >= 200 && b >= 200 && g >= 200){
				array[i] = Color.TRANSPARENT;
			}
		}
	}
	/**
	 * 直前の文字が外字コードだったかどうか。
	 */
	private static boolean mGaiziFlg = false;
	/**
	 * 外字の表示を省略したかどうか。
	 */
	static private boolean mIsOmitGaizi = false;
	/**
	 * 表示前の文字列を溜めるバッファ。
	 */
	private static StringBuilder mStrBuilder = new StringBuilder();
	private static int		 mWidth = 0;
	private static int[]	 mColor = null;
	/**
	 *	外字の前に置かれる文字。
	 */
	public static final char GAIZI_CODE = 65535;
	private static LinearLayout.LayoutParams mTextLayout = null;
	private static LinearLayout.LayoutParams mGaiziLayout = null;

	/**
	 * 生成を簡略化するかどうかを設定する。
	 */
	public void setIsSimpleCreate(boolean flag) {
		mIsSimpleCreate = flag;
	}
	/**
	 * 項目のレイアウトパラメータを設定する。
	 */
	public void setViewLayoutParam(LinearLayout.LayoutParams params){
		mViewLayout = params;
	}
	/**
	 * 文字列を取得する。<br>
	 * 項目削除可能な場合、リスト内のインデックスとして扱う。
	 * @param position 項目
	 * @return 範囲外の場合null
	 * @see jp.co.welrirel.android.xmdf.app.GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public String getResultString(int position) {
		if(checkIsEnableIndex(position)){
			// The list cast relies on mResultStringList holding only Strings, which
			// setIsItemDeletableMode copies from the array.
			return mIsItemDeletableMode ?  (String)mResultStringList.get(position) : mResultStringArray[position];
		}else{
			return null;
		}
	}
	/**
	 * フローIDを取得する。<br>
	 * 項目削除可能な場合、リスト内のインデックスとして扱う。
	 * @param position 項目
	 * @return 範囲外の場合-1
	 * @see jp.co.welrirel.android.xmdf.app.GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public long getFlowId(int position) {
		if(checkIsEnableIndex(position)){
			// The unboxing cast relies on mFlowIdList holding Long values added from the long
			// array.
			return mIsItemDeletableMode ?  (Long)mFlowIdList.get(position)  : mFlowIdArray[position];
		}else{
			return -1;
		}
	}
	/**
	 * ブロックIDを取得する。<br>
	 * 項目削除可能な場合、リスト内のインデックスとして扱う。
	 * @param position 項目
	 * @return 範囲外の場合-1
	 * @see jp.co.welrirel.android.xmdf.app.GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public int getBlockNo(int position) {
		if(checkIsEnableIndex(position)){
			return mIsItemDeletableMode ?  (Integer)mBlockIdList.get(position) : mBlockIdArray[position];
		}else{
			return -1;
		}
	}
	/**
	 * 指定範囲の生成済み項目Viewの描画内容を更新する。
	 * @param startIndex
	 * @param endIndex
	 */
	public void reloadDetail(int startIndex, int endIndex){
		if(startIndex < 0){
			startIndex = 0;
		}
		// endIndex is inclusive. Positions with no cached view are skipped, so unbuilt rows stay
		// unbuilt.
		for (int i = startIndex; i <= endIndex; i++) {
			GaijiItemView itemView = getCacheView(i);
			if(itemView != null){
				itemView.refresh();
			}
		}
	}
	/**
	 * すべての項目Viewを更新する。<br>
	 * 未生成の項目Viewは生成する。
	 */
	public void loadDetailAll(){
		int count = getCount();
		// Unlike getView, missing rows are built with mContext and always in full mode, whatever
		// mIsSimpleCreate says.
		for (int i = 0; i < count; i++) {
			GaijiItemView itemView = getCacheView(i);
			if(itemView != null){
				itemView.refresh();
			}else{
				addCacheView(i, new GaijiItemView(this, mContext, getResultString(i).toCharArray(), 
													getFlowId(i), getBlockNo(i), false));
			}
		}
	}
	/**
	 * 項目を削除可能モードかどうか。
	 * @see jp.co.welrirel.android.xmdf.app.GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public boolean isItemDeletableMode(){
		return mIsItemDeletableMode;
	}
	/**
	 * setGetItemMode()でGET_ITEM_MODE_SET_ITEMを指定した場合にgetItem(int position)で戻り値として 
	 * 使用される。
	 * @param item
	 * @see GaijiListAdapter#setGetItemMode(byte mode)
	 * @see GaijiListAdapter#getItem(int position)
	 */
	public void setItemForGetItem(Object item){
		mGetItemObject = item;
	}
	/**
	 * getItem(int)　の戻り値の種類を設定する。
	 * @see GaijiListAdapter#getItem(int position)
	 */
	public void setGetItemMode(byte mode){
		mGetItemMode = mode;
	}
	/**
	 * 項目を削除する。<br>
	 * 項目削除モードがfalseの場合、内部的にtrueに変更してから行う。
	 * @param position 項目。
	 * @see GaijiListAdapter#setIsItemDeletableMode(boolean mode)
	 */
	public void delete(int position) {
		// The data moves to lists first, because arrays cannot have elements removed.
		if(mIsItemDeletableMode == false){
			setIsItemDeletableMode(true);
		}
		// The view list is padded out to position first, so mViewList.remove(position) has a slot
		// to take away.
		updateCacheViewList(position);
		// All four lists are shortened at the same index so strings, views and IDs stay aligned
		// for later positions.
		mResultStringList.remove(position);
		mViewList.remove(position);
		mFlowIdList.remove(position);
		mBlockIdList.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * <b>mIsItemDeletableMode</b>
	 * 要素が削除可能かどうかを設定する。<br>
	 * trueにすると配列からリストへ、falseにするとリストから配列へデータを移す。
	 * @see GaijiListAdapter#delete(int position)
	 */
	public void setIsItemDeletableMode(boolean isModePermited){
		if(mIsItemDeletableMode != isModePermited){
			// The flag is set before the data is copied, so getResultStringSize and
			// updateCacheViewList below already read the list side.
			mIsItemDeletableMode = isModePermited;
			
			if(isModePermited){
				
				// The copy runs only when the array and list lengths differ; equal lengths are
				// treated as the two sides already matching.
				if(mResultStringArray.length != mResultStringList.size()){
					mResultStringList = new ArrayList(Arrays.asList(mResultStringArray));
					
					mFlowIdList.clear();
					mBlockIdList.clear();
					for (int i = 0; i < mResultStringArray.length; i++) {
						mFlowIdList.add(mFlowIdArray[i]);
						mBlockIdList.add(mBlockIdArray[i]);
					}
					mViewList = new ArrayList();
					
					TreeSet<Integer> tree = new TreeSet<Integer>(mViewMap.keySet());
					// The list is padded up to the highest cached position, so the set calls below
					// find existing slots.
					updateCacheViewList(tree.size() > 0 ? tree.last() : 0);
					
					Iterator keys = mViewMap.keySet().iterator();
					
					Integer key = 0;
					while (keys.hasNext()) {
						key = (Integer) keys.next();
						mViewList.set(key, mViewMap.get(key));
					}
				}
			}else{

				if(mResultStringArray.length != mResultStringList.size()){
					// Converting back rebuilds the arrays from the lists, unboxing each ID.
					mResultStringArray = (String[]) mResultStringList.toArray(new String[mResultStringList.size()]);
					mFlowIdArray = new long[mResultStringList.size()];
					mBlockIdArray = new int[mResultStringList.size()];
					for (int i = 0; i < mResultStringList.size(); i++) {
						mFlowIdArray[i] = (Long)mFlowIdList.get(i);
						mBlockIdArray[i] = (Integer)mBlockIdList.get(i);
					}
					
					
					// Only non-null slots go back into the map, so rows that were never built stay
					// absent.
					mViewMap.clear();
					for (int i = 0; i < mViewList.size(); i++) {
						if(mViewList.get(i) != null){
							mViewMap.put(i, mViewList.get(i));
						}
					}
				}

				
			}
		}
	}
	/**
	 * 渡されたインデックスが有効かどうかを返す。<br>
	 * 範囲外や負の値を除外する。
	 */
	private boolean checkIsEnableIndex(int index){
		// Bounds come from whichever store the current mode uses.
		return mIsItemDeletableMode ? 
				(index >= 0 && index < mResultStringList.size()) : 
				(index >= 0 && index < mResultStringArray.length);
	}
	/**
	 * 要素の数を返す。<br>
	 * 配列の場合配列の要素の数、項目削除可能な場合コレクション内の要素の数を返す。<br>
	 */
	private int getResultStringSize(){
		return mIsItemDeletableMode ? 
				mResultStringList.size() :
				mResultStringArray.length;
	}
	/**
	 * mIsItemDeletableModeの真偽で項目Viewの取得先を判別して返す。<br>
	 * 項目削除可能な場合、事前にmViewListを拡張する。
	 */
	private GaijiItemView getCacheView(int position){
		GaijiItemView view = null;
		
		if(mIsItemDeletableMode){

			// In deletable mode even a plain lookup pads mViewList, so the get below does not go
			// past its end for an in-range position.
			updateCacheViewList(position);
			
			view = (GaijiItemView)mViewList.get(position);

		}else{
			
			view = mViewMap.containsKey(position) ? (GaijiItemView)mViewMap.get(position) : null;
		}
		
		return view;
	}
	/**
	 * Pads mViewList with nulls through maxIndex, clamped to the last valid row. With 10 rows, an
	 * empty list and maxIndex 5, it adds 6 nulls; with no rows the target is -1 and nothing is
	 * added.
	 */
	private void updateCacheViewList(int maxIndex) {
		if(maxIndex >= getResultStringSize()){
			maxIndex = getResultStringSize() - 1;
		}
		
		if(mViewList.size() <= maxIndex){
			int addSize = (maxIndex - mViewList.size()) + 1;
			for (int i = 0; i < addSize; i++) {
				mViewList.add(null);
			}
		}

	}

	/**
	 * コレクションに項目Viewを追加する。<br>
	 * mIsItemDeletableModeの真偽で追加先を判別する。
	 */
	private void addCacheView(int position, GaijiItemView view){
		if(mIsItemDeletableMode){
			updateCacheViewList(position);
			// set needs the slot to exist, hence the padding call just before.
			mViewList.set(position, view);
		}else{
			mViewMap.put(position, view);
		}
	}
	
	/**
	 * One filter instance is created per adapter, holds this adapter, and is returned on every
	 * getFilter call.
	 */
	private Filter mFilter = new GaijiListFilter(this);
	
	@Override
	public Filter getFilter() {
		
		return mFilter;
	}
	
	/**
	 * Writes the flow ID, block number and contents name into the given BookMark, which is changed
	 * by the call. It then returns the SearchListView's explanation for that position as a char
	 * array.
	 */
	static char[] getSimpleExplanation(BookMark b,SearchListView view,
			long flowId, int blockNo, String contentsName) {
        b.setFlowID(flowId);
        b.setBlockNo(blockNo);
        b.setContentsName(contentsName);
        
        return view.getSimpleExplanation(b).toCharArray();
	}

	
}
