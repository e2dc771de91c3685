/*
 * Holds a book title's metadata and the content items that belong to it. Instances come from a
 * server JSON object through parseTitleInfo or from database rows through listFromCursor, and
 * putId writes the same columns back, with dates stored as yyyy/MM/dd HH:mm:ss text. Items are
 * added through addItem or setItems under a private lock, and each call refreshes latestDate from
 * purchase dates and newestDate from read dates of pending items. The filter methods read the item
 * list without taking the lock.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleInfo extends TaskRecord
{
    public Long titleId;
    public String titleName;
    public String titleKana;
    public Long bookType;
    public Long buyCheckFlag;
    public String newItemId;
    /**
     * Latest purchase date among non-deleted type 1 items; it starts at epoch 0 on the first
     * update and only moves forward, mutated in place.
     */
    public Date latestDate;
    /**
     * Latest read date, seeded from latestDate on the first update; like latestDate, it only moves
     * forward.
     */
    public Date newestDate;
    public Date releaseDate;
    public Long lastTargetDeviceType;
    public String authorName;
    public String authorKana;
    /**
     * Set from the JSON v_cnt field and by copyFrom, but not read from or written to the database
     * columns here.
     */
    public int viewCount;
    private Bitmap cover;
    /**
     * Raw list of ContentItem; it stays null until addItem or setItems runs.
     */
    private List items;
    /**
     * Plain field that is set and read without the lock.
     */
    private ContentItem currentItem;
    /**
     * Guards items in addItem, setItems, findItemByContentId, getItems and findActiveItem.
     */
    private Object lock = new Object();

    public void setCover(final Bitmap cover) {
        this.cover = cover;
    }

    /**
     * Builds a title from a server JSON object; a missing required key or an unconvertible value
     * makes it log the JSONException and return null. latestDate and newestDate are not set here.
     */
    public static TitleInfo parseTitleInfo(final JSONObject json, final SimpleDateFormat format) {
        try {
            final TitleInfo titleInfo = new TitleInfo();
            titleInfo.titleId = json.getLong("title_id");
            titleInfo.titleKana = json.getString("title_kana");
            titleInfo.titleName = json.getString("title_nm");
            titleInfo.bookType = json.getLong("book_type");
            titleInfo.buyCheckFlag = (long)0;
            // A present but empty buy_check_flg string falls back to 0 instead of failing getLong.
            if (json.has("buy_check_flg") && !json.getString("buy_check_flg").equals("")) {
                titleInfo.buyCheckFlag = json.getLong("buy_check_flg");
            }
            titleInfo.newItemId = json.getString("new_item_id");
            final String dateString = json.getString("release_dt");
            // A release date the format cannot parse is logged and left null, and the rest of the
            // title is still returned.
            try {
                titleInfo.releaseDate = format.parse(dateString);
            }
            catch (ParseException e) {
                Logger.logException(e);
            }
            // last_target_device_type is optional and defaults to 0 when the key is absent.
            titleInfo.lastTargetDeviceType = 0L;
            if (json.has("last_target_device_type")) {
                titleInfo.lastTargetDeviceType = json.getLong("last_target_device_type");
            }
            titleInfo.authorName = json.getString("author_nm");
            titleInfo.authorKana = json.getString("author_kana");
            titleInfo.viewCount = json.getInt("v_cnt");
            return titleInfo;
        }
        catch (JSONException e2) {
            Logger.logException(e2);
            DebugLog.verbose("TitleInfo", " json parse error" + e2.toString());
            return null;
        }
    }

	/**
	 * Reads every row from the cursor's current position onward into a list of titles; a null or
	 * empty cursor gives an empty list, never null. The cursor is not closed here.
	 */
	public static List listFromCursor(Cursor cur) {
		final List list;
	    if (cur == null || cur.getCount() == 0) {
	        list = new ArrayList();
	    }
	    else {
	        // Must match the pattern putId writes, so that stored dates read back correctly.
	        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        list = new ArrayList();
	        while (cur.moveToNext()) {
	            final TitleInfo info = new TitleInfo();
	            info.id = cur.getLong(cur.getColumnIndex("_id"));
	            info.titleId = cur.getLong(cur.getColumnIndex("title_id"));
	            info.titleName = cur.getString(cur.getColumnIndex("book_name"));
	            info.titleKana = cur.getString(cur.getColumnIndex("book_ruby"));
	            info.bookType = cur.getLong(cur.getColumnIndex("book_type"));
	            info.buyCheckFlag = cur.getLong(cur.getColumnIndex("not_yet_flg"));
	            info.newItemId = cur.getString(cur.getColumnIndex("latest_contents_id"));
	            final String dateString = cur.getString(cur.getColumnIndex("latest_contents_date"));
	            // A null stored date stays null, but a stored value that fails to parse becomes
	            // the current time.
	            if (dateString != null) {
	                try {
	                    info.releaseDate = fmt.parse(dateString);
	                }
	                catch (ParseException e) {
	                    Logger.logException(e);
	                    info.releaseDate = new Date();
	                }
	            }
	            else {
	                info.releaseDate = null;
	            }
	            info.lastTargetDeviceType = cur.getLong(cur.getColumnIndex("last_target_device_type"));
	            info.authorName = cur.getString(cur.getColumnIndex("author_name"));
	            info.authorKana = cur.getString(cur.getColumnIndex("author_name_kana"));
	            list.add(info);
	        }
	    }
	    return list;
	}

    /**
     * Copies only the metadata fields; items, cover, current item, latestDate and newestDate keep
     * this instance's values, and releaseDate shares the source's Date object.
     */
    public void copyFrom(final TitleInfo titleInfo) {
        this.titleId = titleInfo.titleId;
        this.titleKana = titleInfo.titleKana;
        this.titleName = titleInfo.titleName;
        this.bookType = titleInfo.bookType;
        this.buyCheckFlag = titleInfo.buyCheckFlag;
        this.newItemId = titleInfo.newItemId;
        this.releaseDate = titleInfo.releaseDate;
        this.lastTargetDeviceType = titleInfo.lastTargetDeviceType;
        this.authorName = titleInfo.authorName;
        this.authorKana = titleInfo.authorKana;
        this.viewCount = titleInfo.viewCount;
    }


	@Override
    public void putId(final ContentValues values) {
        super.putId(values);
        values.put("title_id", this.titleId);
        values.put("book_name", this.titleName);
        values.put("book_ruby", this.titleKana);
        values.put("book_type", this.bookType);
        values.put("not_yet_flg", this.buyCheckFlag);
        values.put("latest_contents_id", this.newItemId);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        values.put("latest_contents_date", this.releaseDate != null ? dateFormat.format(this.releaseDate) : null);
        values.put("last_target_device_type", this.lastTargetDeviceType);
        values.put("author_name", this.authorName);
        values.put("author_name_kana", this.authorKana);
    }

    /**
     * Creates the list on first use and skips an item whose contentId is already present, yet
     * still feeds the item to both date updates. Java locks are reentrant, so the nested lock in
     * findItemByContentId does not block.
     */
    public void addItem(final ContentItem item) {
		synchronized (this.lock) {
			if (this.items == null) {
				this.items = new ArrayList();
			}
			// The lookup returns null for a null contentId, so every such item is appended, even a
			// repeat.
			if (this.findItemByContentId(item.contentId) == null) {
				this.items.add(item);
			}
			// latestDate must be updated before newestDate, because the first newestDate update
			// copies latestDate.
			this.updateLatestDate(item);
			this.updateNewestDate(item);
		}
    }

    /**
     * Keeps the caller's list object itself, then passes null so both date updates rescan all
     * pending items; the dates are not reset first, so they can only rise.
     */
    public void setItems(final List items) {
		synchronized (this.lock) {
			this.items = items;
			this.updateLatestDate(null);
			this.updateNewestDate(null);
		}
    }

    /**
     * Linear search by contentId that returns the first match, or null when the list is unset or
     * the id is null.
     */
    public ContentItem findItemByContentId(final String item_id) {
        if (this.items == null || item_id == null) {
            return null;
        }
        synchronized (this.lock) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ContentItem item = (ContentItem) iterator.next();
                if (item_id.equals(item.contentId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list field, so changes the caller makes show up in this title.
     */
    public List getItems() {
        synchronized (this.lock) {
            return this.items;
        }
    }

    
    // Items of contents type 1 that are downloaded or can still be downloaded
    public List getPendingItems() {
        final ArrayList localArrayList = new ArrayList();
        List localList = this.items;
        if (localList != null) {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                ContentItem contentItem = (ContentItem) localIterator.next();
                // Example: a type 1 item that is not downloaded or deleted and expires tomorrow is
                // included, and the same item expiring yesterday is not; a null expiry excludes an
                // item that is not downloaded.
                if ((contentItem.contentsType == 1) && ((contentItem.downloaded) || ((!contentItem.deleted) && (contentItem.downloadExpireDate != null) && (contentItem.downloadExpireDate.after(Calendar.getInstance().getTime()))))) {
                    localArrayList.add(contentItem);
                }
            }
        }
        return localArrayList;
    }


    /**
     * Unlike getPendingItems, this ignores contents type and asks isDownloaded() rather than
     * reading the downloaded field.
     */
    public List getReadyItems() {
        final ArrayList localArrayList = new ArrayList();
        List localList = this.items;
        if (localList != null) {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                ContentItem contentItem = (ContentItem) localIterator.next();
                if (contentItem.isDownloaded()) {
                    localArrayList.add(contentItem);
                }
            }
        }
        return localArrayList;
    }



    /**
     * Keeps items that are not downloaded and whose contentFormat is not 40, so together with
     * getReadyItems it covers every item except undownloaded format-40 ones.
     */
    public List getOtherItems() {
        final ArrayList localArrayList = new ArrayList();
        List localList = this.items;
        if (localList != null) {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                ContentItem contentItem = (ContentItem) localIterator.next();
                if ((!contentItem.isDownloaded()) && (contentItem.contentFormat != 40)) {
                    localArrayList.add(contentItem);
                }
            }
        }
        return localArrayList;
    }

    /**
     * Returns true as soon as any item has its downloaded field set; an unset or empty list gives
     * false.
     */
    public boolean hasUnreadItem() {
        List items = this.items;
        if (items != null && items.size() != 0) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                if (((ContentItem) iterator.next()).downloaded) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCurrentItem(final ContentItem currentItem) {
        this.currentItem = currentItem;
    }

    public ContentItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Items with a null contentId are skipped.
     */
    public ContentItem findActiveItem(final String item_id) {
		synchronized (this.lock) {
			if (this.items != null) {
				for (ContentItem item : (List<ContentItem>) this.items) {
					// Only a type 1 item with an equal contentId matches, and the first match
					// wins; a null item_id matches nothing.
					if (item.contentId != null && item.contentId.equals(item_id)
							&& item.contentsType == 1) {
						return item;
					}
				}
			}
			return null;
		}
    }

	
    /**
     * For a non-deleted type 1 item, raises latestDate to its purchase date if that is later; for
     * null or any other item, it rescans all pending items instead.
     */
    public void updateLatestDate(final ContentItem item) {
        if (this.latestDate == null) {
            // Epoch 0 is the floor, so any later purchase date replaces it.
            this.latestDate = new Date(0L);
        }
        if (item != null && item.contentsType == 1 && !item.deleted) {
            final Date pldt = item.purchasedDate;
            if (pldt != null && pldt.after(this.latestDate)) {
                this.latestDate.setTime(pldt.getTime());
            }
        }
        else {
            List localList = getPendingItems();
            ContentItem contentItem;
            for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
                contentItem = (ContentItem) localIterator.next();
                Date dt = contentItem.purchasedDate;
                if ((dt != null) && (dt.after(latestDate))) {
                    latestDate.setTime(dt.getTime());
                }
            }
            return;
        }
    }

    /**
     * Follows the same scheme as updateLatestDate but over read dates. Example: with latestDate at
     * time 100, a read at 150 raises newestDate to 150, while a read at 80 leaves it at 100.
     */
    public void updateNewestDate(final ContentItem item) {
        if (this.newestDate == null) {
            // A separate Date copied from latestDate, so raising one field never moves the other;
            // latestDate must already be set at this point.
            this.newestDate = new Date(0L);
            this.newestDate.setTime(this.latestDate.getTime());
        }
        if (item != null && item.contentsType == 1 && !item.deleted) {
            final Date rdt = item.readDate;
            if (rdt != null && rdt.after(this.newestDate)) {
                this.newestDate.setTime(rdt.getTime());
            }
        }
        else {
            List localList = getPendingItems();
            ContentItem contentItem;
            for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
                contentItem = (ContentItem) localIterator.next();
                Date dt = contentItem.readDate;
                if ((dt != null) && (dt.after(newestDate))) {
                    newestDate.setTime(dt.getTime());
                }
            }

        }
    }

    @Override
    public String toString() {
        return super.toString() + " | titleId = " + titleId + " | titleName = " + titleName;
    }
}
