/*
 * Runnable that empties its MainThreadQueue by calling drain when the handler runs it.
 */
package jp.co.sydatra.ebook.core.gesture;

class DrainTask implements Runnable {

	
	final MainThreadQueue queue;
	

	@Override
	public void run() {
		queue.drain();
	}
	
	
	DrainTask(MainThreadQueue queue) {
		this.queue = queue;
	}
}
