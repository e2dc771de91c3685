/*
 * Closes a screen in one of two ways: a viewer activity is finished so the user returns to what
 * lay below it, and any other activity starts the launcher instead.
 */
package jp.co.ixvano.ebook.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.telteno.android.bsreaderfors.BSReader;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.ViewerActivity;

public class ActivityNavigator {

	/**
	 * ビューア系のActivityであれば閉じ、それ以外であればランチャーを起動します.
	 * 
	 * @param actvity
	 */
	public static void closeActivity(final Activity actvity) {
		closeOrLaunchLauncher(actvity, null);
	}

	/**
	 * ビューア系のActivityであれば閉じ、それ以外であればランチャーを起動します.
	 * 
	 * @param actvity
	 * @param extras 使用されない
	 */
	public static void closeOrLaunchLauncher(final Activity actvity, final Bundle extras) {
		if(actvity instanceof ViewerActivity) {
			actvity.finish();
		} else if(actvity instanceof SharpXmdfActivity) {
			actvity.finish();
		} else if(actvity instanceof BSReader) {
			actvity.finish();

		} else {
			// NEW_TASK with CLEAR_TOP brings the launcher forward and removes activities above an
			// existing launcher instance in its task. The calling activity is not finished here,
			// so it closes only if it is cleared that way.
			final Intent intent = new Intent(actvity, EBookNormalLauncher.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			actvity.startActivity(intent);
		}
	}

}
