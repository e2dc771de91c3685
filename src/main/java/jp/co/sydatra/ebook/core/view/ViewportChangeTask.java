/*
 * Task posted with a delay by onRangeChanged; when run it reports the first and last range values
 * to the listener as viewport X and Y.
 */
package jp.co.sydatra.ebook.core.view;

class ViewportChangeTask implements Runnable {
	final PageViewGestureListener gesture;
	final int viewportX;
	final int viewportY;
	
	ViewportChangeTask(PageViewGestureListener gesture, int first, int last) {
		this.gesture = gesture;
		this.viewportX = first;
		this.viewportY = last;
	}
	@Override
	public void run() {
		gesture.pageView.listener.onPageViewChangeViewport(viewportX, viewportY);
	}
}
