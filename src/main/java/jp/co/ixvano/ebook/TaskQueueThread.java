/*
 * A single worker thread runs posted Runnables one at a time, always draining the high-priority
 * list before the low one, and waits on its own monitor when both are empty. Each entry pairs a
 * Runnable with an integer tag that is used only to cancel pending entries by tag. Every lock
 * takes the high list first and then the low one, so callers and the worker cannot deadlock over
 * them.
 */
package jp.co.ixvano.ebook;

import android.util.Pair;

import java.util.LinkedList;
import java.util.ListIterator;

import jp.co.ixvano.ebook.log.Logger;

public class TaskQueueThread extends Thread {

	private LinkedList highPriorityQueue = new LinkedList();
	private LinkedList lowPriorityQueue = new LinkedList();
	
	public TaskQueueThread(String name) {
		
		super(name);
	}

	public void run() {
		
		Runnable r = null;
		
		while (true) {
			
			synchronized (highPriorityQueue) {
				
				synchronized (lowPriorityQueue) {
					
					if (highPriorityQueue.size() > 0) {
						
						Pair p = (Pair) highPriorityQueue.removeFirst();

						r = (Runnable) p.first;
					}
					else if (lowPriorityQueue.size() > 0) {
						
						Pair p = (Pair) lowPriorityQueue.removeFirst();

						r = (Runnable) p.first;
					}
				}
			}
			
			if (r != null) {
				
				r.run();
				r = null;
			}
			else {
				
				try {
					
					synchronized (this) {
						
						// Emptiness is checked again while holding this monitor. enqueue adds the
						// entry and then notifies under the same monitor, so a task added after
						// the first check is either seen here or wakes the wait.
						boolean empty;
						
						synchronized (highPriorityQueue) {
							
							synchronized (lowPriorityQueue) {
								
								empty = highPriorityQueue.isEmpty() && lowPriorityQueue.isEmpty();
							}
						}
						
						if (empty) {
							
							wait();
						}
					}
				}
				catch (InterruptedException ex) {
					
					// An interrupt is only logged and the loop continues, so run never returns.
					Logger.logException(ex);
				}
			}
		}
	}

	/**
	 * Always uses the high-priority list.
	 */
	public void post(Runnable r, int priority) {
		
		enqueue(r, priority, false);
	}

	public void enqueue(Runnable r, int priority, boolean lowPriority) {
		
		synchronized (highPriorityQueue) {
			
			synchronized (lowPriorityQueue) {
				
				if (lowPriority) {
					
					lowPriorityQueue.add(new Pair(r, priority));
				}
				else {
					
					highPriorityQueue.add(new Pair(r, priority));
				}
			}
		}
		
		synchronized (this) {
			
			notifyAll();
		}
	}
	
	/**
	 * Removes pending entries whose tag equals priority from both lists; a task that is already
	 * running is not affected.
	 */
	public void cancelByPriority(int priority) {
		
		synchronized (highPriorityQueue) {
			
			synchronized (lowPriorityQueue) {
				
				for (ListIterator i = highPriorityQueue.listIterator(); i.hasNext();) {
					
					Pair pair = (Pair) i.next();
					Integer pri = (Integer) pair.second;
					
					if (pri.intValue() == priority) {
						
						i.remove();
					}
				}
				
				for (ListIterator i = lowPriorityQueue.listIterator(); i.hasNext();) {
					
					Pair pair = (Pair) i.next();
					Integer pri = (Integer) pair.second;
					
					if (pri.intValue() == priority) {
						
						i.remove();
					}
				}
			}
		}
	}
	
	public void clearQueues() {
		
		synchronized (highPriorityQueue) {
			
			synchronized (lowPriorityQueue) {
				
				highPriorityQueue.clear();
				lowPriorityQueue.clear();
			}
		}
	}
}
