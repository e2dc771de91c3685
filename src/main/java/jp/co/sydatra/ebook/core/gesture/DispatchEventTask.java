/*
 * Runnable that hands its stored GestureResult to its GestureRecognizer's listener.
 */
package jp.co.sydatra.ebook.core.gesture;

class DispatchEventTask implements Runnable {

	final GestureRecognizer controller;
	final GestureResult event;
	
	
	DispatchEventTask(GestureRecognizer controller, GestureResult event) {
		this.controller = controller;
		this.event = event;
	}


	@Override
	public void run() {
		// Checked when the task runs, not when it is queued, so nothing is called if the listener
		// is null by then.
		if (this.controller.listener != null) {
			this.controller.listener.onGesture(controller, event);
		}
	}
}
