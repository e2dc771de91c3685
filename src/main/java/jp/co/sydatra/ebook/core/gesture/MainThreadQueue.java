/*
 * Queues posted runnables in FIFO order and runs them when one shared DrainTask fires on
 * GestureGlobals.handler; scheduled runnables go to the handler directly.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.LinkedList;

final class MainThreadQueue implements MainThreadExecutor {


	private final LinkedList<Runnable> pending = new LinkedList<Runnable>();
	private final Runnable drainTask = new DrainTask(this);


	@Override
	public void drain() {
		while (pending.isEmpty() == false) {
			pending.remove().run();
		}
		// Clears surplus drain posts once the list is empty.
		GestureGlobals.handler.removeCallbacks(drainTask);
	}


	@Override
	public void post(Runnable paramRunnable) {
		pending.add(paramRunnable);
		GestureGlobals.handler.post(drainTask);
	}


	@Override
	public void schedule(Runnable paramRunnable, long paramLong) {
		GestureGlobals.handler.postAtTime(paramRunnable, paramLong);
	}


	@Override
	public void cancel(Runnable paramRunnable) {
		GestureGlobals.handler.removeCallbacks(paramRunnable);
		while (true) {
			// remove deletes one match per call, so this loops until no copy remains.
			if (pending.remove(paramRunnable) == false) {
				break;
			}
		}
	}
}
