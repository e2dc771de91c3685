/*
 * Handler that starts the activity's viewer when the message data holds "result" equal to 1; any
 * other result is ignored, including a missing one, which getInt reads as 0.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {

	final BSActivity activity;

	ResultHandler(BSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		final Bundle data = msg.getData();
		final int result = data.getInt("result");
		switch (result) {
			case 1:
				activity.startViewer();
				break;
		}
	}
}
