/*
 * Supplies timing for implicit layer animations through a per-thread stack of transactions. begin
 * pushes one, current returns the top and creates one when the stack is empty, and commit pops and
 * recycles it, releasing the stack once it is empty. Instances come from a pool shared across
 * threads and are reset by obtain to the current animation time, 250 ms, an accelerate-decelerate
 * interpolator and enabled.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.LinkedList;

public final class Transaction {

	/**
	 * Recycled instances, guarded by synchronizing on the list itself because threads share it.
	 */
	private static final LinkedList transactionPool = new LinkedList();
	
	private static final Interpolator defaultTimingFunction = new AccelerateDecelerateInterpolator();
	
	/**
	 * Per-thread stack of open transactions; the last element is the current one.
	 */
	private static final ThreadLocal transactionStack = new LinkedListLocal();
	
	private long beginTime = AnimationUtils.currentAnimationTimeMillis();
	
	private long duration = 250L;
	
	private Interpolator timingFunction;
	
	private boolean enabled = true;
	
	public long getBeginTime() {
		return beginTime;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public Interpolator getTimingFunction() {
		return timingFunction;
	}
	
	/**
	 * Pushes a pooled transaction and returns it; pair each call with commit.
	 */
	public static Transaction begin() {
		final LinkedList stack = (LinkedList) transactionStack.get();
		stack.add(obtain());
		return (Transaction) stack.getLast();
	}
	
	/**
	 * Pops and recycles the top entry if there is one; once the stack is empty it is released and
	 * the thread-local cleared, so the next get starts again from the ThreadLocal's initial value.
	 */
	public static void commit() {
		final LinkedList stack = (LinkedList) transactionStack.get();
		if (!stack.isEmpty()) {
			final Transaction transaction = (Transaction) stack.removeLast();
			transaction.recycle();
		}
		if (stack.isEmpty()) {
			LinkedListPool.release(stack);
			transactionStack.remove();
		}
	}
	
	/**
	 * Releases the whole stack without recycling the transactions it held.
	 */
	public static void discardAll() {
		final LinkedList stack = (LinkedList) transactionStack.get();
		LinkedListPool.release(stack);
		transactionStack.remove();
	}
	
	/**
	 * An implicit transaction created here stays on the stack until commit or discardAll.
	 */
	public static Transaction current() {
		final LinkedList stack = (LinkedList) transactionStack.get();
		if (stack.isEmpty()) {
			stack.add(obtain());
		}
		return (Transaction) stack.getLast();
	}
	
	/**
	 * Drops the interpolator reference before pooling; obtain resets the other fields.
	 */
	final void recycle() {
		timingFunction = null;
		synchronized (transactionPool) {
			transactionPool.offer(this);
		}
	}
	
	private static Transaction obtain() {
		final Transaction result = allocate();
		result.beginTime = AnimationUtils.currentAnimationTimeMillis();
		result.duration = 250L;
		result.timingFunction = defaultTimingFunction;
		result.enabled = true;
		return result;
	}
	
	private static Transaction allocate() {
		synchronized (transactionPool) {
			Transaction result;
			if (transactionPool.isEmpty()) {
				result = new Transaction();
			} else {
				result = (Transaction) transactionPool.poll();
			}
			return result;
		}
	}
	
	public long getDuration() {
		return duration;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
