/*
 * Runs on the main thread after a task finishes. It always calls onPostExecute, then, if a
 * callback is set, reports success only for a result that is neither an error nor cancelled.
 */
package jp.co.ixvano.ebook.api;

class TaskFinishRunnable implements Runnable {
	final ServerTask task;
	TaskFinishRunnable(ServerTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		task.onPostExecute();
		if(task.callback!=null){
			if(!task.result.isError() && !task.cancelled){
				task.callback.onRequestSucceed(task, task.result);
			}else{
				if(task.result.getResId() == 401 ||
						task.result.getResId() == 405){
					task.stopped = false;
				}
				task.callback.onRequestFailed(task, task.result);
			}
		}
	}
}
