/*
 * Runnable that delivers one GestureResult to the recognizer's listener; the listener is read at
 * run time, so clearing it first drops the event.
 */
package jp.co.sydatra.ebook.core.gesture;

class DispatchEventCopyTask implements Runnable {

	final GestureRecognizer controller;
	final GestureResult event;
	
	
	DispatchEventCopyTask(GestureRecognizer controller, GestureResult event) {
		this.controller = controller;
		this.event = event;
	}


	@Override
	public void run() {
		if (controller.listener != null) {
			controller.listener.onGesture(controller, event);
		}
	}
}
