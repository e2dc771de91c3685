package jp.co.ixvano.ebook;

import crash.reporter.core.ExceptionReporter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Entry activity: it starts cleaning, then either forwards the intent to EBookNormalLauncher or
 * just finishes.
 */
public class EbookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		CleaningService.startCleaning(this);
		
		Uri data = getIntent().getData();

		// Forwards a link with title_id whose item_id is missing, empty or has no comma, or a link carrying
		// all five of the other parameters, or any launch not flagged BROUGHT_TO_FRONT.
		if ((data != null && data.getQueryParameter("title_id") != null
				&& (data.getQueryParameter("item_id") == null || "".equals(data.getQueryParameter("item_id")) || !data.getQueryParameter("item_id").contains(",")))
				|| (data != null && data.getQueryParameter("docomoIdFlg") != null
						&& data.getQueryParameter("type") != null && data.getQueryParameter("seed") != null
						&& data.getQueryParameter("data") != null && data.getQueryParameter("t") != null)
				|| (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			ExceptionReporter.register(this);

			PreferenceStore.putString("EbookLauncherTheme", "Black");

			Intent launcherIntent = new Intent(this, EBookNormalLauncher.class);

			launcherIntent.setData(getIntent().getData());
			// CLEAR_TOP with NEW_TASK reuses an existing launcher instance instead of stacking
			// another one.
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launcherIntent);
			finish();
		} else {
			// A bring-to-front relaunch with no qualifying link closes without changing the
			// screen.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
