/*
 * Backs the bookshelf grid or list. items holds every title and displayedItems the subset on
 * screen; both start as the same list and are sorted by the EntryComparator. Filtering, the
 * checked count and per-position flags are handed to a BookFilter built in the constructor, so
 * setItems and refresh rely on construction having finished. getView inflates a layout chosen by
 * DisplayMode, marks the recently read title and titles whose current item is of contentsType 2,
 * and fits the cover through applyCoverScale.
 */
package jp.co.ixvano.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BookshelfItemAdapter extends BaseAdapter {

	private static final String TAG = BookshelfItemAdapter.class.getSimpleName();

	private DisplayMode displayMode;
	/**
	 * Cover bounds in pixels, read from dimensions in the constructor; applyCoverScale uses the
	 * grid pair in GRID mode and the list pair in every other mode.
	 */
	private int listCoverWidth, listCoverHeight;
	private int gridCoverWidth, gridCoverHeight;

	Context context;
	protected List items;
	protected List displayedItems;
	protected TitleInfo recentItem;

	/**
	 * Bit 0 selects the empty layout for new items and bit 1 the one for downloaded items; see
	 * getEmptyLayoutId.
	 */
	int statusFlags;
	int sortOrder = R.string.sort_read;
	public boolean selectable;

	Filter.FilterListener filterListener = null;

	protected EntryComparator itemObserver;
	private BookFilter selectionState;

	/**
	 * Both references are set to the same list before the filter is reapplied.
	 */
	public void setItems(List items){
		this.items = items;
		this.displayedItems = items;
		selectionState.applyFilter();
	}

	/**
	 * itemObserver is created before sortItems uses it, so the list is sorted during construction.
	 */
	public BookshelfItemAdapter(Context context, int flags, List items, DisplayMode displayMode){
		super();
		this.context = context;
		this.items = items;
		this.displayedItems = items;
		this.displayMode = displayMode;
		selectable = true;
		itemObserver = new EntryComparator(this);
		selectionState = new BookFilter(this);
		sortItems(itemObserver);

		Resources res = this.context.getResources();
		listCoverWidth = res.getDimensionPixelSize(R.dimen.cover_image_list_width);
		listCoverHeight = res.getDimensionPixelSize(R.dimen.cover_image_list_height);
		gridCoverWidth = res.getDimensionPixelSize(R.dimen.cover_image_grid_icon_width);
		gridCoverHeight = res.getDimensionPixelSize(R.dimen.cover_image_grid_icon_height);
	}
	protected Context getContext(){
		return context;
	}
	@Override
	public int getCount() {
		int size = 0;
		if (displayedItems!=null) {
			size = displayedItems.size();
		}
		return size;
	}
	@Override
	public Object getItem(int position) {
		Object item = null;
		if (displayedItems!=null) {
			item = displayedItems.get(position);
		}
		return item;
	}

	public void setSortOrder(int sortOrder){
		this.sortOrder = sortOrder;
		sortItems(itemObserver);
	}
	/**
	 * Looks for a title whose pending items include the last read content id. It records that
	 * title as recentItem for the badge in getView, copies the last read date into newestDate when
	 * it is known, and re-sorts.
	 */
	public void selectRecentItem(Activity act){
		String recentContentId = EbookUtil.getRecentlyReadContentId(act);
		Date recentDate = EbookUtil.getRecentlyReadContentDate(act);
		if(recentContentId != null){
			for(int i=0; i<this.items.size(); i++) {
				List pendingItems = ((TitleInfo)this.items.get(i)).getPendingItems();
				if(pendingItems != null){
					for(Iterator ite=pendingItems.iterator(); ite.hasNext(); ) {
						ContentItem item = (ContentItem)ite.next();
						if(recentContentId.equals(item.contentId)){
							this.recentItem = (TitleInfo)this.items.get(i);
	      					if(recentDate != null){
	      						((TitleInfo)this.items.get(i)).newestDate = recentDate;
	      					}
							sortItems(itemObserver);
		      				// Ends only the scan of this title's pending items; the outer loop
		      				// goes on to the next title.
		      				break;
						}
					}
				}
			}
		}
	}
	/**
	 * Sorts both lists; when they are the same list it is sorted twice with the same result.
	 * notifyDataSetChanged then redraws the view.
	 */
	public void sortItems(Comparator observer){
		Collections.sort(this.displayedItems, observer);
		Collections.sort(this.items, observer);
		notifyDataSetChanged();
	}
	public void notifyItemChanged(int position){
		selectionState.enableFlag(position);
	}
	public void notifyItemRemoved(int position){
		selectionState.disableFlag(position);
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (getItem(position) instanceof TitleInfo) {
			TitleInfo item = (TitleInfo)getItem(position);
			// The id is 0 when the item is not a TitleInfo.
			id = item.titleId.longValue();
		}
		return id;
	}

	/**
	 * Fits the bitmap within maxWidth by maxHeight and keeps its aspect ratio. Example with bounds
	 * 100 by 150 and a 200 by 400 bitmap: the width gives a scale of 0.5, which makes it 200 high,
	 * so the height gives 0.375. The view becomes 100 by 150, and the image shifts right by (100 -
	 * 75) / 2 = 12.5.
	 */
	private void applyCoverScale(ImageView cover, Bitmap bmp){
		if(cover == null || bmp == null){
			return;
		}
		int maxWidth = 0;
		int maxHeight = 0;
		switch(this.displayMode){
			case GRID:
				maxWidth = this.gridCoverWidth;
				maxHeight = this.gridCoverHeight;
				break;
			default:
				maxWidth = this.listCoverWidth;
				maxHeight = this.listCoverHeight;
				break;
		}
		Matrix matrix = cover.getImageMatrix();
		float scale  = maxWidth * 1.0f / bmp.getWidth();
		if (bmp.getHeight() * scale > maxHeight) {
			scale  = maxHeight * 1.0f / bmp.getHeight();
		}
		float height = bmp.getHeight() * scale;
		
		ViewGroup.LayoutParams params = cover.getLayoutParams();
		if (params!=null) {
			params.width = maxWidth;
			params.height = (int)height;
		}
		cover.setLayoutParams(params);
		matrix.setScale(scale, scale);
		
		float srcHeight = bmp.getHeight();
		float srcWidth = bmp.getWidth();
		float ratio = srcHeight / srcWidth * 1.0f;
		// True exactly when the height limited the scale; otherwise the image already spans the
		// full width.
		if(ratio > maxHeight * 1.0f / maxWidth){
			float x = (maxWidth - srcWidth * scale) / 2.0f;
			float y = 0;
			matrix.postTranslate(x,y);
		}
		
		cover.setImageMatrix(matrix);
	}
	
	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater listInflater = null;
		TextView title = null;
		TextView author = null;
		ImageView thumbnail = null;
		// Only a fresh view is inflated by mode; LIST and GRID_2COL share the title item layout.
		if (v == null) {
			listInflater = LayoutInflater.from(getContext());
			switch(this.displayMode){
				case GRID:
					v = listInflater.inflate(R.layout.bookshelf_grid_item, null);
					break;
				case COMPACT:
					v = listInflater.inflate(R.layout.bookshelf_list_multi_content_item, null);
					break;
				default:
					v = listInflater.inflate(R.layout.bookshelf_list_title_item, null);
					break;
			}
		}
		TitleInfo item = (TitleInfo)getItem(position);
		v.setTag(item);
		// 最近読んだ作品 NEW 表示
		View recentNotice = v.findViewById(R.id.notice_recently_read);
		if (recentNotice!=null) {
			// The badge shows only when the setting.recent preference, true by default, is on and
			// this title matches recentItem.
			if(PreferenceStore.getBoolean("setting.recent", true) && this.recentItem != null && this.recentItem.titleId.equals(item.titleId)){
				recentNotice.setVisibility(View.VISIBLE);
			}else{
				recentNotice.setVisibility(View.GONE);
			}
		}
		// 最新話 NEW 表示
		View newContentButton = v.findViewById(R.id.btn_new_content);
		if (newContentButton!=null) {
			ContentItem newContent = item.getCurrentItem();
			// The button carries the ContentItem as its tag for NewContentClickListener; when
			// hidden it is INVISIBLE, so it keeps its space.
			if(newContent != null && newContent.contentsType==2){
				newContentButton.setVisibility(View.VISIBLE);
				newContentButton.setTag(newContent);
				newContentButton.setOnClickListener(newContentClickListener);
			}else{
				newContentButton.setVisibility(View.INVISIBLE);
			}
		}
		
		// 表紙画像の読み込み
		Bitmap cover = EbookUtil.getThumbnail(getContext(), item.titleId, null);
		// Every DisplayMode value has a case that sets thumbnail, which the scale step below
		// needs.
		switch (this.displayMode) {
			case GRID:
				thumbnail = (ImageView)v.findViewById(R.id.book_cover);
				thumbnail.setImageBitmap(cover);
				break;
			case LIST:
			case GRID_2COL:
				thumbnail = (ImageView)v.findViewById(R.id.book_cover);
				thumbnail.setImageBitmap(cover);
				title = (TextView)v.findViewById(R.id.text_title);
				// Large screens in landscape get a one-line title cut off with an ellipsis.
				if (EbookApplication.isLargeScreen()
						&& EbookApplication.isLandscape(getContext())) {
					title.setSingleLine(true);
                    title.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					title.setSingleLine(false);
				}
				title.setText(item.titleName);
				author = (TextView)v.findViewById(R.id.text_author);
				author.setText(item.authorName);
				break;
			case COMPACT:
				thumbnail = (ImageView)v.findViewById(R.id.book_cover);
				thumbnail.setImageBitmap(cover);
				title = (TextView)v.findViewById(R.id.text_title);
				title.setText(item.titleName);
				author = (TextView)v.findViewById(R.id.text_author);
				author.setText(item.authorName);
				break;
			default:
				break;
		}
		// The MATRIX scale type makes the view draw with the matrix that applyCoverScale sets.
		thumbnail.setScaleType(ImageView.ScaleType.MATRIX);
		this.applyCoverScale(thumbnail, cover);
		return v;
	}
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
	/**
	 * Example: statusFlags 3 with titles present gives empty_new, because bit 0 is tested first;
	 * with no titles the result is empty_content whatever the flags.
	 */
	public int getEmptyLayoutId() {
		int result;
		int flag_new = (this.statusFlags & 1)>>0;
		int flag_downloaded = (this.statusFlags & 2)>>1;
		result = R.layout.empty_content;
		if (this.items.size() > 0) {
			if (flag_new != 0) {
				result = R.layout.empty_new;
			} else if (flag_downloaded != 0) {
				result = R.layout.empty_downloaded;
			}
		}
		return result;
	}

	public void setFilterListener(Filter.FilterListener listener){
		this.filterListener = listener;
	}
	public int getCheckedCount(){
		return this.selectionState.getFlags();
	}
	/**
	 * One listener instance shared by the new content button of every row.
	 */
	protected View.OnClickListener newContentClickListener = new NewContentClickListener(this);
	
	public void refresh() {
		selectionState.applyFilter();
	}
}
