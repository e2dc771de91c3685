/*
 * Holds one row of the download queue table and converts it to and from database values.
 * fromRequest builds a new queued row from a ContentItem, putId writes it out with dates as
 * yyyy/MM/dd HH:mm:ss text, and listFromCursor reads rows back. Equality and hashing use only
 * titleId and contentId, so two records for the same title and content match regardless of status
 * or dates.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.ixvano.ebook.log.Logger;

public class DownloadRecord extends TaskRecord {
    long titleId;
    String contentId;
    String imei;
    long contentsFormat;
    long zeroFlg;
    String userId;
    /**
     * Stored as dl_status. fromRequest starts it at 0, and setDownloadStatus puts a status into a
     * ContentValues without needing a record.
     */
    long downloadStatus;
    String downloadErrorDetail;
    /**
     * Stored as dl_start_date text; a null date stays null.
     */
    Date downloadStartDate;
    long contentLength;
    /**
     * Set by fromRequest and listFromCursor, but putId does not write this field; it stores the
     * current time as update_date instead.
     */
    Date updateDate;
    /**
     * Stored in the save_dir column.
     */
    long savedDir;
    
    /**
     * Captures the device identifier, the decrypted stored UserID and the current time for both
     * dates. Status, zero flag and save directory all start at 0.
     */
    public static DownloadRecord fromRequest(final Context context, ContentItem item) {
        DownloadRecord dr = new DownloadRecord();
        dr.titleId = item.titleId;
        dr.contentId = item.contentId;
        dr.imei = EbookUtil.getImei(context);
        dr.contentsFormat = item.contentFormat;
        dr.zeroFlg = 0;
        // The stored UserID preference is decrypted before use; when it is absent, the empty
        // default is passed to decryptToken.
        dr.userId = SessionCrypto.decryptToken(context, PreferenceStore.getString("UserID", ""));
        dr.downloadStatus = 0;
        dr.downloadStartDate = new Date();
        // contentLength takes the progress maximum when the item already has progress. Otherwise
        // progress is created on the item itself and the length stays 0.
        if (item.getProgress() != null) {
            dr.contentLength = item.getProgress().max;
        } else {
            item.ensureProgress();
            dr.contentLength = 0;
        }
        dr.updateDate = new Date();
        dr.savedDir = 0;
        
        return dr;
    }
    
    @Override
    public void putId(ContentValues values) {
        super.putId(values);
        values.put("title_id", this.titleId);
        values.put("contents_id", this.contentId);
        values.put("imei", this.imei);
        values.put("contents_format", this.contentsFormat);
        values.put("zero_flg", this.zeroFlg);
        values.put("user_id", this.userId);
        values.put("dl_status", this.downloadStatus);
        values.put("dl_error_detail", this.downloadErrorDetail);
        values.put("content_length", this.contentLength);
        values.put("save_dir", this.savedDir);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        values.put("dl_start_date", downloadStartDate != null ? sdf.format(downloadStartDate) : null);
        // update_date always gets the time of this call, not the updateDate field.
        values.put("update_date", sdf.format(new Date()));
    }

    public static void setDownloadStatus(ContentValues values, long downloadStatus) {
        values.put("dl_status", downloadStatus);
    }
    
    /**
     * Returns an empty list for a null or empty cursor; otherwise one record per row from the
     * cursor's current position on.
     */
    public static List listFromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return new ArrayList();
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        List list = new ArrayList();
        
        while (cursor.moveToNext()) {
            DownloadRecord dr = new DownloadRecord();
            
            int idx;
            
            // Column indices are looked up again on every row.
            idx = cursor.getColumnIndex("_id");
            dr.id = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("title_id");
            dr.titleId = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("contents_id");
            dr.contentId = cursor.getString(idx);
            
            idx = cursor.getColumnIndex("imei");
            dr.imei = cursor.getString(idx);
            
            idx = cursor.getColumnIndex("contents_format");
            dr.contentsFormat = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("zero_flg");
            dr.zeroFlg = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("user_id");
            dr.userId = cursor.getString(idx);
            
            idx = cursor.getColumnIndex("dl_status");
            dr.downloadStatus = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("dl_error_detail");
            dr.downloadErrorDetail = cursor.getString(idx);
            
            idx = cursor.getColumnIndex("content_length");
            dr.contentLength = cursor.getLong(idx);
            
            idx = cursor.getColumnIndex("save_dir");
            dr.savedDir = cursor.getLong(idx);
            
            // A null column stays null; unparseable text is logged and also becomes null.
            idx = cursor.getColumnIndex("dl_start_date");
            String dls = cursor.getString(idx);
            try {
                dr.downloadStartDate = dls != null ? sdf.parse(dls) : null;
            } catch (ParseException e) {
                Logger.logException(e);
                dr.downloadStartDate = null;
            }
            
            idx = cursor.getColumnIndex("update_date");
            String ud = cursor.getString(idx);
            try {
                // A ParseException is logged and leaves updateDate null.
                dr.updateDate = sdf.parse(ud);
            } catch (ParseException e) {
                Logger.logException(e);
                dr.updateDate = null;
            }
            
            list.add(dr);
        }
        
        return list;
    }

    /**
     * Combines contentId's hash and titleId folded from 64 to 32 bits, using the 31 multiplier,
     * over the same fields equals compares. Example: titleId 1 with a null contentId gives
     * 31*(31*1+0)+1 = 962.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
        result = prime * result + (int) (titleId ^ (titleId >>> 32));
        return result;
    }
    
    /**
     * The classes must match exactly, so a subclass instance never equals a DownloadRecord. Two
     * null contentIds count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DownloadRecord other = (DownloadRecord) obj;
        if (contentId == null) {
            if (other.contentId != null) {
                return false;
            }
        } else if (!contentId.equals(other.contentId)) {
            return false;
        }
        if (titleId != other.titleId) {
            return false;
        }
        return true;
    }
    
    /**
     * Lists every field except id, separated by commas.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("titleId:").append(titleId).append(", ")
          .append("contentId:").append(contentId).append(", ")
          .append("imei:").append(imei).append(", ")
          .append("contentsFormat:").append(contentsFormat).append(", ")
          .append("zeroFlg:").append(zeroFlg).append(", ")
          .append("userId:").append(userId).append(", ")
          .append("downloadStatus:").append(downloadStatus).append(", ")
          .append("downloadErrorDetail:").append(downloadErrorDetail).append(", ")
          .append("downloadStartDate:").append(downloadStartDate).append(", ")
          .append("contentLength:").append(contentLength).append(", ")
          .append("updateDate:").append(updateDate).append(", ")
          .append("savedDir:").append(savedDir);
        
        return new String(sb);
    }
}
