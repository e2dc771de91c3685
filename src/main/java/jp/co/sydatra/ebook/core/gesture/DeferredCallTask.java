/*
 * Runnable that calls owner.startHold with the index and time fixed at construction, whenever it
 * is run.
 */
package jp.co.sydatra.ebook.core.gesture;

class DeferredCallTask implements Runnable {

	final DragRecognizer owner;
	final int index;
	final long time;
	
	
	DeferredCallTask(DragRecognizer owner, int index, long time) {
		this.owner = owner;
		this.index = index;
		this.time = time;
	}


	@Override
	public void run() {
		owner.startHold(index, time);
	}
}
