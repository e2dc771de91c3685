/*
 * Periodic save task. Each run finishes the canvas bookmark if a canvas exists, stores the unread
 * bookmark, posts itself again after autoSaveInterval, and passes the current page to
 * onUndoActivePageIndex.
 */
package jp.co.telteno.android.bsreaderfors;

import jp.co.ixvano.ebook.util.DebugLog;

class AutoSaveRunnable implements Runnable {
	
	final BSReader reader;
	
	AutoSaveRunnable(BSReader reader) {
		this.reader = reader;
	}
	
	@Override
    public void run() {
    	if(reader.m_canvas != null) {
    		reader.m_canvas.finishAppBookmark();    		
    	}
    	reader.saveUnreadBookmark();
    	// Posting this same task again is what makes the save repeat; without it the task would
    	// run only once.
    	reader.autoSaveHandler.postDelayed( this, reader.autoSaveInterval );
    	
        reader.onUndoActivePageIndex(reader.getCurrentPage());
        
        DebugLog.verbose("BSReader", "saved bookmark.(auto)");
    }
}
