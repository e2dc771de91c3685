/*
 * Supplies a Gallery with one ImageView per ImageInfo, showing the stored bitmap with optional
 * background and layout params. Layout params are built lazily on the first getView and cleared
 * whenever the background or fixed-size setting changes. With a fixed image size and a background,
 * the background's padding is added to the size. release() recycles every bitmap and empties the
 * list.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

/**
 * GalleryにImageViewを返すListAdapter。
 */
public class ImageListAdapter extends BaseAdapter{
	/**
	 * <b>mOnXmdfExceptionListener</b>
	 * Try-Catchでエラーが発生した場合に受け取るリスナ。<br>
	 * XmdfUIBase.onXmdfException(Exception e, OnXmdfExceptionListener onXmdfExceptionListener)に渡される。
	 * @see jp.co.welrirel.android.xmdf.app.XmdfUIBase#onXmdfException(Exception e, OnXmdfExceptionListener onXmdfExceptionListener)
	 */
	private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	/**
	 * ImageInfo のリスト
	 */
	private List mImageInfoList						= null;
	/**
	 * Background resource ID, applied only when mIsEnableBackground is true.
	 */
	private int mGalleryItemBackground;
	private Gallery.LayoutParams mUserLayoutParams = null;
	/**
	 * Params actually applied to views; null means they are rebuilt from mUserLayoutParams on the
	 * next getView.
	 */
	private Gallery.LayoutParams mLayoutParams = null;
	private boolean	mIsEnableBackground = false;
	private boolean mIsEnableFixImageSize = false;
	/**
	 * コンストラクタ。
	 */
	public ImageListAdapter(List imageInfoList,Gallery.LayoutParams paramsForImageInfoList)
	{
		this(imageInfoList, paramsForImageInfoList, null);
	}
	/**
	 * コンストラクタ。
	 * @param imageInfoList
	 * @param paramsForImageInfoList
	 * @param onXmdfExceptionListener
	 */
	public ImageListAdapter(List imageInfoList,Gallery.LayoutParams paramsForImageInfoList,
                             OnXmdfExceptionListener onXmdfExceptionListener)
	{
		if(imageInfoList == null){throw new NullPointerException();}
		mImageInfoList		= imageInfoList;
		mUserLayoutParams	= paramsForImageInfoList;
		mOnXmdfExceptionListener = onXmdfExceptionListener;
	}

	public void setItemBackground(int backgroundResorce){
		mIsEnableBackground = true;
		// Clearing the cached params makes the next getView recompute them with this background's
		// padding.
		mLayoutParams = null;
		mGalleryItemBackground = backgroundResorce;
	}
	
	public void setFixImageSize(boolean flag){
		mIsEnableFixImageSize = flag;
		mLayoutParams = null;
	}
	
	/**
	 * The number of items owned by the Adapter.
	 */
	public int getCount() {
		return mImageInfoList.size();
	}

	/**
	 * Get the data item associated with the specified position in the data
	 * set.
	 */
	public Object getItem(int position) {
		
		// Only the upper bound is checked, so a negative position reaches List.get.
		return position < mImageInfoList.size() ? mImageInfoList.get(position) : null;
	}

	public ImageInfo getImageInfo(int position) {
		Object info = getItem(position);
		// Returns null for a missing item or for an element that is not an ImageInfo.
		return (info != null && info instanceof ImageInfo) ? (ImageInfo)info : null;
	}
	
	/**
	 * Get the row id associated with the specified position in the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getPositionFromFileName(String filename){
		int size = mImageInfoList.size();
		if(filename != null){
			for (int i = 0; i < size; i++) {
				// Returns the first matching index, or -1 when filename is null or nothing
				// matches; every element is cast to ImageInfo.
				if(filename.equals(((ImageInfo)mImageInfoList.get(i)).getFileName())){
					return i;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView view = null;
		
		// A negative position returns null, while a position past the end gives an empty ImageView
		// with no bitmap or params.
		if(position >= 0){
			try {
				if(mLayoutParams == null){
					createLayoutParams(parent.getContext());
				}
				// A new ImageView is built on every call; convertView is not reused.
				view = new ImageView(parent.getContext());
				if(position < mImageInfoList.size()){
					view.setImageBitmap(((ImageInfo)mImageInfoList.get(position)).getBitmap());
					
					if (mIsEnableBackground){
						view.setBackgroundResource(mGalleryItemBackground);
					}
					
					view.setLayoutParams(mLayoutParams);
				}
			} catch (Exception e) {
				XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
				view = null;
			}
		}
		
		return view;
	}
	
	/**
	 * Recycle the bitmaps and clear the list and layout params.
	 */
	public void release(){
		int size = mImageInfoList.size();
		
		for (int i = 0; i < size; i++) {
			((ImageInfo)mImageInfoList.get(i)).getBitmap().recycle();
			// Each bitmap is recycled before its slot is nulled, so any ImageView still showing it
			// can no longer draw it.
			mImageInfoList.set(i, null);
		}
		
		mImageInfoList.clear();

		mUserLayoutParams = null;
		mLayoutParams = null;
	}

	/**
	 * 背景のパディングを加えたレイアウトパラメータを作る。
	 */
	private void createLayoutParams(Context context){
		// The user params are the default; padding is added only when a context, fixed size and
		// background are all present and the background has a drawable.
		mLayoutParams = mUserLayoutParams;
		
		View fromView = null;
		
		if(context != null && mIsEnableFixImageSize &&
				mIsEnableBackground && (fromView = new View(context)) != null){
			
			fromView.setBackgroundResource(mGalleryItemBackground);
			
			Drawable drawable = fromView.getBackground();
			
			if(drawable != null){

				Rect fromRect = new Rect();
				int fromWidth   = mUserLayoutParams.width;
				int fromHeight  = mUserLayoutParams.height;
				
				drawable.getPadding(fromRect);

				// Concrete sizes grow by the padding: width 100 with left and right padding of 5
				// each becomes 110. FILL_PARENT and WRAP_CONTENT are kept unchanged.
				int newWidth  = (fromWidth  != Gallery.LayoutParams.FILL_PARENT &&
								 fromWidth  != Gallery.LayoutParams.WRAP_CONTENT) 
								? fromWidth  + fromRect.left + fromRect.right
								: fromWidth;
								
				int newHeight = (fromHeight != Gallery.LayoutParams.FILL_PARENT &&
								 fromHeight != Gallery.LayoutParams.WRAP_CONTENT) 
								? fromHeight + fromRect.top + fromRect.bottom
								: fromHeight;

				mLayoutParams = new Gallery.LayoutParams(newWidth, newHeight);
			}
		}
		
	}
	
	/**
	 * イメージを表示するのに必要な情報。
	 */
	public static class ImageInfo {
		
		private String	mItemName			= null;
		private String  mFileName			= null;
		private int		mKind				= 0;
		private Bitmap  mBitmap				= null;
		
		/**
		 *	コンストラクタ
		 */
		public ImageInfo(Bitmap bitmap, String itemName, String fileName, int kind)
		{
			// A null bitmap is rejected here because getView and release use getBitmap without
			// null checks.
			if(bitmap == null){throw new NullPointerException();}
			mBitmap = bitmap;
			mItemName = itemName;
			mFileName = fileName;
			mKind = kind;
		}

		/**
		 * 画像の種別を取得する。
		 */
		public int getKind() {
			return mKind;
		}

		public String getFileName() {
			return mFileName;
		}

		public String getItemName() {
			return mItemName;
		}

		public Bitmap getBitmap(){
			return mBitmap;
		}
	}
}
