/*
 * Schedules ShowMainViewTask on the activity's handler after BSActivity.mWaitTime, adding a second
 * delayed step to the launch.
 */
package jp.co.telteno.android.bsreader.custom;

class DelayedLaunchTask implements Runnable {
	
	final BSActivity activity;
	
	DelayedLaunchTask(BSActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mHandler.postDelayed(new ShowMainViewTask(activity), BSActivity.mWaitTime);
	}
}
