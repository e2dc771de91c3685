/*
 * Backs an expandable list in which each group is a TitleInfo and each child is a ContentItem,
 * with a check state per child and a running total of the checked items' file sizes. The
 * constructor and reload sort the titles with DownloadGroupComparator. setData then builds three
 * parallel structures indexed by group position: the groups array, childItems holding each group's
 * child list, and selected holding one boolean row per group of the same length. Row views tag
 * their widgets with a long that packs the group and child positions, so a click listener can map
 * a view back to an item. The selection methods keep totalSize in step with selected, and reload
 * clears both and notifies registered observers.
 */
package jp.co.ixvano.ebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeleteListAdapter implements ExpandableListAdapter {
 private TitleInfo[] groups;
 private ArrayList childItems;
 /**
  * selected[g][c] is the check state of child c in group g; each row's length equals that group's
  * child count, which getTotalChildCount relies on.
  */
 private boolean[][] selected;
 private final DataSetObservable dataObservable;
 private LayoutInflater inflater;
 private Context context;
 private View.OnClickListener clickListener;
 private DownloadGroupComparator groupComparator;
 /**
  * When true, each group's children come from getPendingItems; otherwise they come from
  * getReadyItems.
  */
 private boolean byBookmark;
 /**
  * Sum of fileSize over checked children; only setChildSelected and setGroupSelected change it,
  * and reload sets it back to 0.
  */
 private double totalSize;
 private Resources resources;

 public DeleteListAdapter(Context context, List items, boolean byBookmark) {
  super();
  this.groups = null;
  this.childItems = null;
  this.selected = ((boolean[][])null);
  this.dataObservable = new DataSetObservable();
  // With a null list, groups, context and inflater stay null; of the methods that read groups,
  // only getGroupCount and isEmpty check for null.
  if(items != null) {
   this.context = context;
   this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
   this.resources = context.getResources();
   this.byBookmark = byBookmark;
   // The comparator is kept so reload can sort new lists in the same order.
   this.groupComparator = new DownloadGroupComparator(this);
   this.sortList(items, this.groupComparator);
   this.setData(items);
  }
 }

 private void sortList(List items, Comparator comparator) {
  Collections.sort(items, comparator);
 }

 /**
  * Replaces every position at once, and any earlier selection is dropped because selected gets
  * fresh all-false rows. The caller sorts items first, so group positions follow
  * DownloadGroupComparator order.
  */
 private void setData(List items) {
  int size = items.size();
  this.groups = new TitleInfo[size];
  this.childItems = new ArrayList();
  this.selected = new boolean[size][];
  int index;
  for(index = 0; index < size; ++index) {
   List children = null;
   this.groups[index] = (TitleInfo) items.get(index);
   if(this.byBookmark) {
    children = this.groups[index].getPendingItems();
   }
   else {
    children = this.groups[index].getReadyItems();
   }

   // Sorts the returned child list in place, so child positions follow DownloadChildComparator
   // order and match the indices into selected.
   Collections.sort(children, new DownloadChildComparator(this));
   this.childItems.add(children);
   if(this.byBookmark) {
    this.selected[index] = new boolean[this.groups[index].getPendingItems().size()];
   }
   else {
    this.selected[index] = new boolean[this.groups[index].getReadyItems().size()];
   }
  }

  return;
 }

 public void setItemClickListener(View.OnClickListener listener) {
  this.clickListener = listener;
 }

 @Override
 public boolean areAllItemsEnabled() {
  return true;
 }

 @Override
 public Object getChild(int groupPosition, int childPosition) {
  return this.getChildItem(groupPosition, childPosition);
 }

 /**
  * Returns null for a group position past the end; otherwise it reads the item from that group's
  * child list.
  */
 public ContentItem getChildItem(int groupPosition, int childPosition) {
  ContentItem item = null;
  if(groupPosition >= this.groups.length) {
   item = null;
  }
  else {
   List children = (List) this.childItems.get(groupPosition);
   if((children != null) && (children.size() >= childPosition)) {
    item = (ContentItem) children.get(childPosition);
   }
  }

  return item;
 }

 @Override
 public long getChildId(int groupPosition, int childPosition) {
  long childId = -1;
  if(groupPosition < this.groups.length) {
   List children = (List) this.childItems.get(groupPosition);
   if(children != null && children.size() >= childPosition) {
    // The id comes from the content id's hash, so an item keeps the same id across reloads and
    // reorders, which hasStableIds promises.
    childId = ((ContentItem) children.get(childPosition)).contentId.hashCode();
   }
  }

  return childId;
 }

 @Override
 @SuppressLint(value={"InflateParams"}) public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
  if(groupPosition < this.groups.length) {
   List children = (List) this.childItems.get(groupPosition);
   if(children != null && children.size() >= childPosition) {
    if(convertView == null) {
     // Inflated with no parent. A recycled convertView is reused, and every widget on it is reset
     // below.
     convertView = this.inflater.inflate(R.layout.bookshelf_delete_list_child, null);
    }

    ImageView coverView = (ImageView) convertView.findViewById(R.id.delete_list_item_coverimage_child);
    TextView titleView = (TextView) convertView.findViewById(R.id.delete_list_item_title_child);
    TextView savedView = (TextView) convertView.findViewById(R.id.delete_list_item_saved_child);
    TextView sizeView = (TextView) convertView.findViewById(R.id.delete_list_item_size_child);
    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.delete_list_item_check_child);
    // Removes any checked-change listener left on a recycled row so that setChecked below does not
    // report the restored state as a user change.
    checkBox.setOnCheckedChangeListener(null);
    ContentItem item = (ContentItem) children.get(childPosition);
    if(item.isDownloaded()) {
     savedView.setVisibility(View.VISIBLE);
    }
    else {
     savedView.setVisibility(View.GONE);
    }

    titleView.setText(item.contentName);
    coverView.setImageBitmap(EbookUtil.getThumbnail(this.context, Long.valueOf(item.titleId), item.contentId));
    checkBox.setChecked(this.selected[groupPosition][childPosition]);
    sizeView.setText(String.format(this.resources.getString(R.string.book_size), Double.valueOf(item.fileSize)));
    // Group index in the upper 32 bits, child index + 1 in the lower bits
    long tag = (((long)groupPosition)) << 32 | ((((long)childPosition)) + 1);
    // For group 2, child 0 the tag is (2 << 32) | 1 = 8589934593. The +1 keeps a child tag's low
    // bits nonzero, so it never equals its group's tag, which is groupPosition << 32.
    checkBox.setTag(Long.valueOf(tag));
    convertView.setTag(Long.valueOf(tag));
   }
  }

  return convertView;
 }

 @Override
 public int getChildrenCount(int groupPosition) {
  if(groupPosition < this.groups.length) {
   List children = (List) this.childItems.get(groupPosition);
   if(children == null) {
    return 0;
   }

   return children.size();
  }

  return 0;
 }

 /**
  * For groupId 5 and childId 3 the result is 0x8000000500000003. A negative hash such as -1 keeps
  * only its low 31 bits, 0x7FFFFFFF, so it cannot reach the marker bit.
  */
 @Override
 public long getCombinedChildId(long groupId, long childId) {
  // The top bit marks a child id, the low 31 bits of the group id go in bits 32-62 and the child
  // id fills the lower 32 bits.
  return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFFL);
 }

 @Override
 public long getCombinedGroupId(long groupId) {
  // The top bit stays clear and the low 32 bits are zero, so a combined group id never equals a
  // combined child id, whose top bit is set.
  return (groupId & 0x7FFFFFFFL) << 32;
 }

 /**
  * Returns null for a position past the end instead of throwing.
  */
 public TitleInfo getGroupItem(int groupPosition) {
  TitleInfo group;
  if(groupPosition >= this.groups.length) {
   group = null;
  }
  else {
   group = this.groups[groupPosition];
  }

  return group;
 }

 @Override
 public Object getGroup(int groupPosition) {
  return this.getGroupItem(groupPosition);
 }

 @Override
 public int getGroupCount() {
  int count = 0;
  if(this.groups != null) {
   count = this.groups.length;
  }

  return count;
 }

 @Override
 public long getGroupId(int groupPosition) {
  long groupId;
  if(groupPosition >= this.groups.length) {
   groupId = -1;
  }
  else {
   // Derived from the title id's hash, so a title keeps its id when positions change after reload.
   groupId = this.groups[groupPosition].titleId.hashCode();
  }

  return groupId;
 }

 @Override
 @SuppressLint(value={"InflateParams"}) public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
  if(groupPosition < this.groups.length) {
   TitleInfo group = this.groups[groupPosition];
   List children = (List) this.childItems.get(groupPosition);
   Resources groupResources = this.context.getResources();
   // Decides below whether the selection count text is shown at all.
   int selectedCount = this.getSelectedCountInGroup(groupPosition);
   View groupView = convertView;
   if(convertView == null) {
    groupView = this.inflater.inflate(R.layout.bookshelf_delete_list_group, null);
   }

   LinearLayout container = ((LinearLayout)groupView.findViewById(R.id.delete_list_item_container));
   ImageView coverView = (ImageView) groupView.findViewById(R.id.delete_list_item_coverimage);
   TextView titleView = (TextView) groupView.findViewById(R.id.delete_list_item_title);
   TextView authorView = (TextView) groupView.findViewById(R.id.delete_list_item_author);
   TextView countView = (TextView) groupView.findViewById(R.id.delete_list_item_select_count);
   ImageView foldView = (ImageView) groupView.findViewById(R.id.delete_list_item_fold);
   CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.delete_list_item_check);
   // Cleared for the same reason as in getChildView: restoring the state on a recycled view must
   // not fire an old listener.
   checkBox.setOnCheckedChangeListener(null);
   if(isExpanded) {
    foldView.setImageDrawable(groupResources.getDrawable(R.drawable.list_close));
   }
   else {
    foldView.setImageDrawable(groupResources.getDrawable(R.drawable.list_open));
   }

   ViewGroup.LayoutParams authorParams = authorView.getLayoutParams();
   // The author margin and the container margins are always set to the expanded-layout dimensions,
   // whatever the group's state.
   if((authorParams != null) && ((authorParams instanceof ViewGroup.MarginLayoutParams))) {
    ((ViewGroup.MarginLayoutParams)authorParams).setMargins(0, groupResources.getDimensionPixelSize(R.dimen.menu_func_list_margin_author_exp), 0, 0);
   }

   LinearLayout.LayoutParams containerParams = ((LinearLayout.LayoutParams)container.getLayoutParams());
   containerParams.topMargin = groupResources.getDimensionPixelSize(R.dimen.menu_func_list_container_margin_top_exp);
   containerParams.bottomMargin = groupResources.getDimensionPixelSize(R.dimen.menu_func_list_container_margin_bottom_exp);
   // The fold icon appears only for groups that have children to expand.
   if((children != null) && (children.size() != 0)) {
    foldView.setVisibility(View.VISIBLE);
   }
   else {
    foldView.setVisibility(View.GONE);
   }

   titleView.setText(group.titleName);
   if((group.authorName != null) && (group.authorName.length() != 0)) {
    authorView.setVisibility(View.VISIBLE);
    authorView.setText(group.authorName);
   }
   else {
    authorView.setVisibility(View.GONE);
   }

   coverView.setImageBitmap(EbookUtil.getThumbnail(this.context, group.titleId, null));
   // Counts the checked children. With 3 children and 2 checked, the group box is unchecked and
   // the count text shows 2. A group with no children gives 0 == 0, so its box shows checked.
   boolean[] groupSelection = this.selected[groupPosition];
   int length = groupSelection.length;
   int index = 0;
   int checkedCount = 0;
   while(index < length) {
    if(groupSelection[index]) {
     ++checkedCount;
    }

    ++index;
   }

   if(checkedCount == this.selected[groupPosition].length) {
    checkBox.setChecked(true);
   }
   else {
    checkBox.setChecked(false);
   }

   countView.setText(String.format(this.resources.getString(R.string.book_select_count), Integer.valueOf(checkedCount)));
   if(selectedCount > 0) {
    countView.setVisibility(View.VISIBLE);
   }
   else {
    countView.setVisibility(View.GONE);
   }

   // The same listener goes on every fold icon and can tell the groups apart by the tag set below.
   if(this.clickListener != null) {
    foldView.setOnClickListener(this.clickListener);
   }

   // A group tag keeps its low 32 bits zero, unlike child tags, whose low bits hold child position
   // + 1.
   long tag = (((long)groupPosition)) << 32;
   foldView.setTag(Long.valueOf(tag));
   checkBox.setTag(Long.valueOf(tag));
   groupView.setTag(Long.valueOf(tag));
   return groupView;
  }

  return convertView;
 }

 @Override
 public boolean hasStableIds() {
  // Ids come from title and content id hashes rather than from positions.
  return true;
 }

 @Override
 public boolean isChildSelectable(int groupPosition, int childPosition) {
  return true;
 }

 @Override
 public boolean isEmpty() {
  boolean empty;
  if((this.groups != null) && (this.groups.length != 0)) {
   empty = false;
  }
  else {
   empty = true;
  }

  return empty;
 }

 @Override
 public void onGroupCollapsed(int groupPosition) {
 }

 @Override
 public void onGroupExpanded(int groupPosition) {
 }

 @Override
 public void registerDataSetObserver(DataSetObserver observer) {
  this.dataObservable.registerObserver(observer);
  return;
 }

 @Override
 public void unregisterDataSetObserver(DataSetObserver observer) {
  this.dataObservable.unregisterObserver(observer);
  return;
 }

 /**
  * Observers added through registerDataSetObserver are told to read the adapter again.
  */
 public void notifyDataChanged() {
  this.dataObservable.notifyChanged();
  return;
 }

 /**
  * Reads the array directly, so a position out of range throws.
  */
 public boolean isChildSelected(int groupPosition, int childPosition) {
  return this.selected[groupPosition][childPosition];
 }

 // Treats the position as a flat index over the children of all groups
 public boolean isSelectedAt(int position) {
  // Subtracts each group's child count until the remainder fits. With groups of 3 and 2 children,
  // position 4 becomes child 1 of group 1, and position 5 runs past the last group and throws. A
  // negative position is read as child 0 of group 0.
  int groupCount = this.getGroupCount();
  int group = 0;
  if(position < 0) {
   position = 0;
  }
  else {
   while(group < groupCount) {
    if(position >= this.getChildrenCount(group)) {
     position = (position) - this.getChildrenCount(group);
     ++group;
     continue;
    }
    else {
     break;
    }

   }

   if(group >= groupCount) {
    throw new IllegalArgumentException(("index : " + position + " is larger than item count : " + this.getTotalChildCount()));
   }
  }

  return this.selected[group][position];
 }

 /**
  * Uses the same flat-index mapping as isSelectedAt, then checks that child through
  * setChildSelected, so totalSize grows by its size only if it was unchecked.
  */
 public void selectItemAt(int position) {
  int groupCount = this.getGroupCount();
  int group = 0;
  if(position < 0) {
   position = 0;
  }
  else {
   while(group < groupCount) {
    if(position < this.getChildrenCount(group)) {
     break;
    }

    position -= this.getChildrenCount(group);
    ++group;
   }

   if(group >= groupCount) {
    throw new IllegalArgumentException(("index : " + position + " is larger than item count : " + this.getTotalChildCount()));
   }
  }

  this.setChildSelected(group, position, true);
 }

 /**
  * Only children whose state changes move totalSize, so repeat calls never count a size twice. For
  * example, with sizes 1.5 and 2.0 and the first already checked, selecting the group adds 2.0.
  */
 public void setGroupSelected(int groupPosition, boolean select) {
  int childPosition = 0;
  while(childPosition < this.selected[groupPosition].length) {
   boolean wasSelected = this.selected[groupPosition][childPosition];
   if(select) {
    if(!wasSelected) {
     this.totalSize += this.getChildItem(groupPosition, childPosition).fileSize;
    }
   }
   else {
    if(wasSelected) {
     this.totalSize -= this.getChildItem(groupPosition, childPosition).fileSize;
    }
   }

   this.selected[groupPosition][childPosition] = select;
   ++childPosition;
  }

  return;
 }

 /**
  * Setting a state the child already has leaves totalSize unchanged. Positions out of range throw
  * from the array access.
  */
 public void setChildSelected(int groupPosition, int childPosition, boolean select) {
  boolean wasSelected = this.selected[groupPosition][childPosition];
  if(select) {
   if(!wasSelected) {
    this.totalSize += this.getChildItem(groupPosition, childPosition).fileSize;
   }
  }
  else {
   if(wasSelected) {
    this.totalSize -= this.getChildItem(groupPosition, childPosition).fileSize;
   }
  }

  this.selected[groupPosition][childPosition] = select;
  return;
 }

 /**
  * Counts true entries across all groups, giving the same result as summing
  * getSelectedCountInGroup over every group.
  */
 public int getSelectedCount() {
  int count = 0;
  boolean[][] allSelection = this.selected;
  int groupCount = allSelection.length;
  int group = 0;
  while(group < groupCount) {
   boolean[] groupSelection = allSelection[group];
   int length = groupSelection.length;
   int index = 0;
   while(index < length) {
    int next = count;
    if(groupSelection[index]) {
     next = count + 1;
    }

    ++index;
    count = next;
   }

   ++group;
  }

  return count;
 }

 public int getSelectedCountInGroup(int groupPosition) {
  int count = 0;
  boolean[] groupSelection = this.selected[groupPosition];
  int length = groupSelection.length;
  int index = 0;
  while(index < length) {
   int next = count;
   if(groupSelection[index]) {
    next = count + 1;
   }

   ++index;
   count = next;
  }

  return count;
 }

 /**
  * Collects the titleIds of groups in which every child is checked. A group with no children
  * qualifies, because the loop never clears its flag.
  */
 public ArrayList getFullySelectedGroups() {
  ArrayList titleIds = new ArrayList();
  int group;
  for(group = 0; group < this.selected.length; ++group) {
   int allSelected = 1;
   boolean[] groupSelection = this.selected[group];
   int length = groupSelection.length;
   int index = 0;
   while(index < length) {
    if(!groupSelection[index]) {
     allSelected = 0;
     break;
    }

    ++index;
   }

   if(allSelected != 0) {
    titleIds.add(this.groups[group].titleId);
   }
  }

  return titleIds;
 }

 public double getTotalSize() {
  return this.totalSize;
 }

 /**
  * Sums the row lengths of selected, which setData sizes to each group's child count.
  */
 public int getTotalChildCount() {
  int count = 0;
  boolean[][] allSelection = this.selected;
  int groupCount = allSelection.length;
  int group = 0;
  while(group < groupCount) {
   count += allSelection[group].length;
   ++group;
  }

  return count;
 }

 /**
  * Linear search by titleId value that returns -1 when no group matches; findGroupIndex returns
  * the same result.
  */
 public int findGroupPosition(long titleId) {
  int notFound = -1;
  int group;
  for(group = 0; group < this.groups.length; ++group) {
   if(this.groups[group].titleId.longValue() == titleId) {
    return group;
   }
  }

  return notFound;
 }

 /**
  * A null list keeps the current data. Sorting comes before setData so that positions follow the
  * group order. totalSize is cleared because the fresh selection rows hold no checks, and
  * observers are notified last so views redraw from the new data.
  */
 public void reload(List items) {
  if(items != null) {
   this.sortList(items, this.groupComparator);
   this.setData(items);
   this.totalSize = 0;
   this.notifyDataChanged();
  }

  return;
 }

 /**
  * Linear search by titleId value; -1 when absent.
  */
 public int findGroupIndex(long titleId) {
  int notFound = -1;
  int length = this.groups.length;
  int group;
  for(group = 0; group < length; ++group) {
   if(this.groups[group].titleId.longValue() == titleId) {
    return group;
   }
  }

  return notFound;
 }
}
