/*
 * Builds a NextContentFragment for a bought, downloaded second volume of title 42, using the
 * arguments a viewer passes. It shows the dialog in a plain FragmentActivity and checks the fields
 * the dialog read and the view it built. show, executePendingTransactions and idling the main
 * looper all run before getView is used, so the dialog's view exists and is filled when the
 * asserts read it.
 */
package jp.co.ixvano.ebook.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The next-volume dialog that a reader opens on its last page: built from the arguments the
 * viewers pass (ViewerActivity.showNextContent) and the next volume found on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class NextContentDialogTest {

	@Test
	public void lastPageOffersTheNextBoughtVolume() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		FragmentManager fm = activity.getSupportFragmentManager();
		ContentItem next = ContentItem.create(42L, "0000000042002", "Volume 2", 1, false);
		// Marked as downloaded by hand, since the dialog reports this back in mIsDownloaded.
		next.downloaded = true;

		Bundle args = new Bundle();
		args.putLong("title_id", 42L);
		args.putBoolean(ExtraKeys.SAMPLE_FLG, false);
		// Format 10 is passed in the bundle and must come back unchanged as mFormat.
		args.putInt(ExtraKeys.CONTENT_FORMAT, 10);
		args.putBoolean(ExtraKeys.IS_LAST_PAGE, true);
		// The fields checked below come from next and args; the null and true arguments are passed
		// as they stand.
		NextContentFragment dialog = NextContentFragment.getNextContentDialog(null, fm, next, args, true);
		dialog.show(fm, "frag_viewer_next");
		fm.executePendingTransactions();
		// Runs the work posted to the main looper, so the name and buttons are in place before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.mIsSample);
		assertEquals(10, dialog.mFormat);
		assertEquals("0000000042002", dialog.mContentId);
		assertTrue(dialog.mIsPurchased);
		assertTrue(dialog.mIsDownloaded);
		assertTrue(dialog.mIsLastPage);
		TextView name = (TextView) dialog.getView().findViewById(R.id.next_content_name);
		assertEquals("Volume 2", name.getText().toString());
		// For a bought volume on its last page the share button must be present.
		assertNotNull(dialog.getView().findViewById(R.id.btn_dialog_share));
	}
}
