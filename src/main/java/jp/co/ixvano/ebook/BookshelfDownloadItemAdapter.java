/*
 * Builds a two-level checkable list of titles and their content items for a download screen. It
 * keeps only titles that have at least one item of contentsType 1 whose expiry day value is -1 or
 * at least sinceDay. The constructor fills three parallel structures indexed by group position:
 * groups holds the titles, childLists holds each title's kept items, and checkedStates holds one
 * flag per kept item. The check setters flip those flags and keep selectedSize as the running sum
 * of checked file sizes. Views are tagged with a packed long of group and child position, which
 * the shared listeners can decode.
 */
package jp.co.ixvano.ebook;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 書籍内の各話管理用アダプタークラス
 */
public class BookshelfDownloadItemAdapter implements ExpandableListAdapter {

	/**
	 * Stays null until the constructor finds at least one title to keep; getGroupCount and isEmpty
	 * treat null as no groups.
	 */
	private TitleInfo[] groups = null;
	/**
	 * Each element is the List of kept ContentItem objects for the group at the same index.
	 */
	private ArrayList childLists = null;
	/**
	 * Row g holds one flag per child of group g, so its length equals that child list's size; all
	 * flags start false.
	 */
	private boolean[][] checkedStates = null;
	/**
	 * Sum of fileSize over checked children, changed only when a flag actually flips in
	 * setChildChecked or setGroupChecked.
	 */
	private double selectedSize;
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	private Context context;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private View.OnClickListener foldClickListener;
	/**
	 * Cut-off compared with dayValue: an item with a known day value below this is dropped. It
	 * defaults to 0.
	 */
	int sinceDay = 0;
	/**
	 * Scratch value the constructor reuses for each item; -1 means no usable expiry day.
	 */
	int dayValue = 0;
	/**
	 * Formats the expiry date into text that is parsed as an int; while this is null, every expiry
	 * reads as -1.
	 */
	SimpleDateFormat dateFormat;
	/**
	 * Makes two passes over items: the first counts qualifying titles to size the arrays, and the
	 * second fills them, so both passes must apply the same filter. A null items leaves every
	 * structure null.
	 */
	public BookshelfDownloadItemAdapter(Context context, List items){
		if(items != null){
			this.context = context;
			this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.resources = context.getResources();
			int original_len = items.size();
			int len_renewal = 0;
			int cnt_renewal = 0;
			for(int i=0;i<original_len;i++){
				// Reset for each title so it counts only this title's qualifying items.
				cnt_renewal = 0;
				if(((TitleInfo)items.get(i)).getOtherItems().size()!=0){
					for(int j=0; j< ((TitleInfo)items.get(i)).getOtherItems().size();j++){
						if(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).contentsType == 1) {
							if(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).downloadExpireDate != null){
								try{
			                    	// Any format or parse failure is mapped to -1, which keeps the
			                    	// item, so a bad expiry never drops it.
			                    	dayValue = (dateFormat != null) ? Integer.parseInt(dateFormat.format(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).downloadExpireDate)) : -1;
			                    }catch(Exception ex){
			                        dayValue = -1;
			                    }
			                }else{
			                    dayValue = -1;
			                }
							// Example with sinceDay 0: a day value of -1 or 5 counts, while -3
							// does not.
							if(dayValue == -1) {
								cnt_renewal++;
							}else if(dayValue>=sinceDay){
								cnt_renewal++;
							}
						}
					}
					if(cnt_renewal!=0){
						len_renewal++;
					}
				}
			}
			DebugLog.verbose("BookshelfDownloadItemAdapter", "[DEBUG3] BookshelfDownloadItemAdapter len_renewal" + len_renewal);
			// Nothing is allocated when no title qualifies, so groups stays null.
			if (len_renewal!= 0) {
				this.groups = new TitleInfo[len_renewal];
				this.childLists = new ArrayList();
				this.checkedStates = new boolean[len_renewal][];
				// Reused as the next free group slot in the second pass.
				len_renewal=0;
				for(int i=0;i<original_len;i++){
					cnt_renewal = 0;
					if(((TitleInfo)items.get(i)).getOtherItems().size()!=0){
						try {
							List items_child = new ArrayList();
							for(int j=0; j< ((TitleInfo)items.get(i)).getOtherItems().size();j++){
								if(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).downloadExpireDate != null){
									try{
				                    	// Same day-value rule as the first pass; computing it
				                    	// before the type check does not change which items are
				                    	// kept.
				                    	dayValue = (dateFormat != null) ? Integer.parseInt(dateFormat.format(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).downloadExpireDate)) : -1;
				                    }catch(Exception ex){
				                        dayValue = -1;
				                    }
				                }else{
				                    dayValue = -1;
				                }
								if(((ContentItem)((TitleInfo)items.get(i)).getOtherItems().get(j)).contentsType == 1) {
									if (dayValue == -1) {
										items_child.add(((TitleInfo) items.get(i)).getOtherItems().get(j));
										cnt_renewal++;
									} else if (dayValue >= sinceDay) {
										items_child.add(((TitleInfo) items.get(i)).getOtherItems().get(j));
										cnt_renewal++;
									}
							   }
							}
							if (cnt_renewal!= 0) {
								// Only titles with at least one kept item get a slot, matching the
								// count from the first pass.
								this.groups[len_renewal] = (TitleInfo) items.get(i);
								this.childLists.add(items_child);
								// One unchecked flag per kept item, sized to match items_child.
								this.checkedStates[len_renewal] = new boolean[cnt_renewal];
								len_renewal++;
							}
						} catch (Exception ex) {
							// A failure while filtering one title is logged, and that title gets
							// no slot.
							Logger.logException(ex);
							DebugLog.debug("BookshelfDownloadItemAdapter", "[DEBUG2] Exception:" + ex.toString());
						}
					}
				}
			}
		}

	}

	public void setFoldClickListener(View.OnClickListener l) {
		this.foldClickListener = l;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	/**
	 * Typed accessor used by getChild and by the check setters to read fileSize. It returns null
	 * when the group index is past the end or the child list is null.
	 */
	public ContentItem getChildItem(int groupPosition, int childPosition) {
		if(groupPosition >= this.groups.length){
			return null;
		}
		List childList = (List)this.childLists.get(groupPosition);
		if(childList == null || childList.size() < childPosition){
			return null;
		}
		ContentItem result = (ContentItem)childList.get(childPosition);
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if(groupPosition > this.groups.length){
			return -1;
		}
		List childList = (List)this.childLists.get(groupPosition);
		if(childList == null || childList.size() < childPosition){
			return -1;
		}
		// The child id is the hash of contentId, so it follows the item rather than its position.
		long result = ((ContentItem)childList.get(childPosition)).contentId.hashCode();
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(groupPosition >= this.groups.length){
			return convertView;
		}
		List childList = (List)this.childLists.get(groupPosition);
		if(childList == null || childList.size() < childPosition){
			return convertView;
		}

		View result = convertView;
		if (result == null) {
			// A null convertView means a fresh row; the root argument is null here, so the layout
			// is not attached to a parent.
			result = layoutInflater.inflate(R.layout.bookshelf_download_list_child, (ViewGroup) result);
		}
		ImageView imgview_coverimage = (ImageView)result.findViewById(R.id.download_all_list_item_coverimage_child);
		TextView txtview_title = (TextView)result.findViewById(R.id.download_all_list_item_title_child);
		TextView txtview_saved = (TextView)result.findViewById(R.id.download_all_list_item_saved_child);
		TextView txtview_size_child = (TextView)result.findViewById(R.id.download_all_list_item_size_child);
		CheckBox checkbox = (CheckBox)result.findViewById(R.id.download_all_list_item_check_child);
		// Detaching the listener before setChecked keeps the binding of a recycled row from
		// reporting a change as if the user had tapped it.
		checkbox.setOnCheckedChangeListener(null);
		ContentItem childItem = null;
		if (childList != null && childList.size()>=childPosition) {
			childItem = (ContentItem)childList.get(childPosition);
			if(childItem.isDownloaded()){
				txtview_saved.setVisibility(View.VISIBLE);
			}else{
				txtview_saved.setVisibility(View.GONE);
			}
			txtview_title.setText(childItem.contentName);
			imgview_coverimage.setImageBitmap(EbookUtil.getThumbnail(this.context, childItem.titleId, childItem.contentId));
			// The box shows the stored flag, not whatever state the recycled view had.
			checkbox.setChecked(this.checkedStates[groupPosition][childPosition]);
			txtview_size_child.setText(String.format(this.resources.getString(R.string.book_size),childItem.fileSize));

			if(this.checkChangeListener != null){
				checkbox.setOnCheckedChangeListener(this.checkChangeListener);
			}
			// Packs the group into the high 32 bits and child + 1 into the low bits; group 2,
			// child 0 gives 0x200000001. The + 1 keeps the low word of a child tag nonzero, unlike
			// group tags, whose low word is 0.
			long tag = ((long)groupPosition << 32)|(childPosition + 1);
			checkbox.setTag(tag);
			result.setTag(tag);
		}
		return result;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition > this.groups.length){
			return 0;
		}
		int result = 0;
		List childList = (List)this.childLists.get(groupPosition);
		if(childList == null){
			result = 0;
		}else{
			result = childList.size();
		}
		return result;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Same packing as the view tags: group id 3 and child id 4 give (3 << 32) | 5. The mask
		// keeps a negative child id from spilling into the high word.
		long result = (groupId << 32)|((childId + 1) & 0xFFFFFFFFL);
		return result;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		long result = (groupId << 32);
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	public TitleInfo getGroupItem(int groupPosition) {
		if(groupPosition > this.groups.length){
			return null;
		}
		TitleInfo result = this.groups[groupPosition];
		return result;
	}

	@Override
	public int getGroupCount() {
		int result = (this.groups == null)? 0 : this.groups.length;
		return result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		if(groupPosition > this.groups.length){
			return -1;
		}

		// The group id is the hash of titleId.
		long result = this.groups[groupPosition].titleId.hashCode();
		return result;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(groupPosition >= this.groups.length){
			return convertView;
		}

		TitleInfo groupItem = this.groups[groupPosition];
		List childList = (List)this.childLists.get(groupPosition);

		Resources res = this.context.getResources();
		// Number of checked children; it decides below whether the count label is shown.
		int childSelected = this.getCheckedCountInGroup(groupPosition);

		View result = convertView;
		if (result == null) {
			result = layoutInflater.inflate(R.layout.bookshelf_download_list_group, (ViewGroup) result);
		}

		LinearLayout container = (LinearLayout) result.findViewById(R.id.download_all_list_item_container);
		ImageView imgview_coverimage = (ImageView)result.findViewById(R.id.download_all_list_item_coverimage);
		TextView txtview_title = (TextView)result.findViewById(R.id.download_all_list_item_title);
		TextView txtview_author = (TextView)result.findViewById(R.id.download_all_list_item_author);
		TextView txtview_count = (TextView)result.findViewById(R.id.download_all_list_item_select_count);
		ImageView foldImage = (ImageView)result.findViewById(R.id.download_all_list_item_fold);

		CheckBox checkbox = (CheckBox)result.findViewById(R.id.download_all_list_item_check);
		// Removed while the state is set, for the same reason as in getChildView.
		checkbox.setOnCheckedChangeListener(null);

		ViewGroup.LayoutParams params;

		if (isExpanded) {
			foldImage.setImageDrawable(res.getDrawable(R.drawable.list_close));
		} else {
			foldImage.setImageDrawable(res.getDrawable(R.drawable.list_open));
		}

		// The author margin and container margins are set from the expanded dimensions on every
		// bind, whether the group is expanded or not.
		params = txtview_author.getLayoutParams();
		if(params!=null && ( params instanceof ViewGroup.MarginLayoutParams )){
			((ViewGroup.MarginLayoutParams)params).setMargins(
					0,res.getDimensionPixelSize(R.dimen.menu_func_list_margin_author_exp),
					0,0);
		}

		// This cast requires the container's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)container.getLayoutParams();
		layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.menu_func_list_container_margin_top_exp);
		layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.menu_func_list_container_margin_bottom_exp);

		// The fold toggle is hidden for a group with no children; groups built by the constructor
		// have at least one.
		if (childList == null || childList.size()==0) {
			foldImage.setVisibility(View.GONE);
		} else {
			foldImage.setVisibility(View.VISIBLE);
		}

		txtview_title.setText(groupItem.titleName);
		if (groupItem.authorName!=null && groupItem.authorName.length()!=0) {
			txtview_author.setVisibility(View.VISIBLE);
			txtview_author.setText(groupItem.authorName);
		} else {
			txtview_author.setVisibility(View.GONE);
		}
		imgview_coverimage.setImageBitmap(EbookUtil.getThumbnail(this.context, groupItem.titleId, null));
		int selectedCount =0;
		boolean[] flags = this.checkedStates[groupPosition];
		for(boolean flag : flags){
			if(flag){
				selectedCount++;
			}
		}
		// The group box is checked only when every child is checked: for flags [true, false] it is
		// unchecked and the label reads 1.
		checkbox.setChecked(selectedCount == this.checkedStates[groupPosition].length);
		txtview_count.setText(String.format(this.resources.getString(R.string.book_select_count), selectedCount));
		// The count label is hidden when nothing in the group is checked.
		if(childSelected>0){
			txtview_count.setVisibility(View.VISIBLE);
		}else{
			txtview_count.setVisibility(View.GONE);
		}

		if(this.checkChangeListener != null){
			checkbox.setOnCheckedChangeListener(this.checkChangeListener);
		}

		if(this.foldClickListener != null){
			foldImage.setOnClickListener(this.foldClickListener);
		}

		// Group tags carry the group in the high 32 bits and 0 in the low word, so a listener can
		// tell them from child tags.
		long tag = ((long)groupPosition << 32);
		foldImage.setTag(tag);
		checkbox.setTag(tag);
		result.setTag(tag);

		return result;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		boolean result = (this.groups == null || this.groups.length == 0);
		return result;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		return;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		return;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.dataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Tells registered observers that the data changed, so bound rows are rebuilt from the current
	 * flags.
	 */
	public void notifyDataChanged() {
		this.dataSetObservable.notifyChanged();
	}

	/**
	 * There is no bounds check; an out-of-range position throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isChildChecked(int groupPosition, int childPosition){
		boolean result = this.checkedStates[groupPosition][childPosition];
		return result;
	}

	/**
	 * Maps a flat index across all children to a group and child by subtracting each group's child
	 * count in turn. With groups of 3 and 2 children, index 4 becomes group 1, child 1, and index
	 * 5 throws.
	 */
	public boolean isItemChecked(int itemPosition){
		int groupCount = this.getGroupCount();
		int group = 0;
		int child = (itemPosition >= 0)? itemPosition : 0;
		for(; group<groupCount;group++){
			if(itemPosition<0){
				break;
			}else if(itemPosition >= this.getChildrenCount(group)){
				// itemPosition itself is reduced, so after the loop it is the offset inside the
				// found group.
				child = itemPosition -= this.getChildrenCount(group);
			}else{
				break;
			}
		}
		// 負の位置は先頭の子として扱う
		if(itemPosition >= 0 && group >= groupCount){
			throw new IllegalArgumentException("index : " + itemPosition + " is larger than item count : " + this.getItemCount());
		}

		boolean result = this.checkedStates[group][child];
		return result;
	}

	/**
	 * Uses the same flat-index mapping as isItemChecked, then checks the child through
	 * setChildChecked so that selectedSize is updated.
	 */
	public void setItemChecked(int itemPosition){
		int groupCount = this.getGroupCount();
		int group = 0;
		int child = 0;
		for(; group<groupCount;group++){
			if(itemPosition<0){
				child = 0;
				break;
			}else if(itemPosition >= this.getChildrenCount(group)){
				child = itemPosition -= this.getChildrenCount(group);
			}else{
				child = itemPosition;
				break;
			}
		}

		if(itemPosition >= 0 && group >= groupCount){
			throw new IllegalArgumentException("index : " + itemPosition + " is larger than item count : " + this.getItemCount());
		}

		this.setChildChecked(group, child, true);
		return;
	}

	/**
	 * Adjusts selectedSize only for flags that change, so checking a partly checked group adds
	 * only the sizes of its unchecked children.
	 */
	public void setGroupChecked(int groupPosition, boolean checked) {
		for(int i=0;i<this.checkedStates[groupPosition].length;i++){
			boolean oldState = this.checkedStates[groupPosition][i];
			if(checked){
				if(!oldState){
					this.selectedSize += this.getChildItem(groupPosition, i).fileSize;
				}
			}else{
				if(oldState){
					this.selectedSize -= this.getChildItem(groupPosition, i).fileSize;
				}
			}
			this.checkedStates[groupPosition][i] = checked;
		}
		return;
	}

	/**
	 * Checking an already checked child leaves selectedSize alone: a child of size 2.5 checked
	 * twice and then unchecked returns the total to its earlier value.
	 */
	public void setChildChecked(int groupPosition, int childPosition, boolean checked) {
		boolean oldState = this.checkedStates[groupPosition][childPosition];
		if(checked){
			if(!oldState){
				this.selectedSize += this.getChildItem(groupPosition, childPosition).fileSize;
			}
		}else{
			if(oldState){
				this.selectedSize -= this.getChildItem(groupPosition, childPosition).fileSize;
			}
		}
		this.checkedStates[groupPosition][childPosition] = checked;
		return;
	}

	/**
	 * Counts checked flags over all groups; it returns 0 when nothing was built.
	 */
	public int getCheckedCount() {
		int result = 0;
		if (this.checkedStates == null) {
			return 0;
		}

		for(boolean[] childStates : this.checkedStates){
			for(boolean checked : childStates){
				if(checked){
					result++;
				}
			}
		}
		return result;
	}

	public int getCheckedCountInGroup(int groupPosition) {
		int result = 0;
		boolean[] flags = this.checkedStates[groupPosition];
		for(boolean flag : flags){
			if(flag){
				result++;
			}
		}
		return result;
	}

	/**
	 * The running total kept by the setters; it is not recomputed from the flags.
	 */
	public double getSelectedSize(){
		return this.selectedSize;
	}

	/**
	 * Totals the children from the lengths of the flag rows. With no groups, checkedStates is
	 * null, the loop throws, the exception is logged and 0 is returned.
	 */
	public int getItemCount() {
		int result = 0;
		try {
			for (boolean[] childStates : this.checkedStates) {
				result += childStates.length;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
			DebugLog.debug("BookshelfDownloadItemAdapter", "[DEBUG3] getItemCount Exception:" + ex.toString());
		}
		return result;
	}

	/**
	 * Linear search comparing titleId by value; it returns -1 when nothing matches or when the
	 * search throws, for example with groups null.
	 */
	public int findGroupIndexByTitleId(long titleId) {
		try {
			for (int i = 0; i < this.groups.length; i++) {
				if (this.groups[i].titleId == titleId) {
					return i;
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
			DebugLog.debug("BookshelfDownloadItemAdapter", "[DEBUG3] findGroupIndexByTitleId Exception:" + ex.toString());
		}
		return -1;
	}

	/**
	 * Same search without the guard, so a null groups throws here.
	 */
	public int findGroupIndex(long titleId){
		int result = -1;
		for(int i=0;i<this.groups.length;i++){
			if(this.groups[i].titleId == titleId){
				result = i;
				break;
			}
		}
		return result;
	}

}
