/*
 * Runnable that, when run, calls the reader's popState with the VIEWER_MAIN state.
 */
package jp.co.telteno.android.bsreaderfors;

class ReturnToViewerRunnable implements Runnable {

	final BSReader reader;
	
	ReturnToViewerRunnable(BSReader reader) {
		this.reader = reader;
	}
	
	@Override
    public void run() {
    	reader.popState(BSReader.EbookBSKomaState.VIEWER_MAIN);
    }
}
