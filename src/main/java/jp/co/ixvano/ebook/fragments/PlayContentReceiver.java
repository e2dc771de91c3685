package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

/**
 * ForceDispViewerFragment's end of decoding ("start_viewer2", sent by DecodeTask): closes the
 * progress dialogs, then opens the viewer (the previewer then closes when the user comes back
 * from it) or shows the error. While the fragment is paused the intent is kept in the model and
 * sent again from onResume.
 */
class PlayContentReceiver extends BroadcastReceiver {
	final ForceDispViewerFragment fragment;

	PlayContentReceiver(ForceDispViewerFragment f) {
		fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = fragment.getActivity();
		if (activity == null || !"start_viewer2".equals(intent.getAction())) {
			return;
		}
		EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
		if (fragment.mIsPaused) {
			model.setPendingStartViewerIntent(intent);
			return;
		}
		Bundle extras = intent.getExtras();
		int result = extras.getInt(ExtraKeys.DECODE_RESULT);
		long titleId = extras.getLong("title_id");
		String itemId = extras.getString("item_id");
		String bsUrl = extras.getString(ExtraKeys.BS_URL);
		fragment.dismissDialog("downloading_fragment");
		fragment.dismissDialog("progress_dialog");
		// A sample is in no title: it is the model's current content, as on the shelf.
		ContentItem ci = extras.getBoolean(ExtraKeys.SAMPLE_FLG) ? model.getCurrentContent() : model.findContentById(titleId, itemId);
		if (result != 0 || ci == null) {
			fragment.clearPlayingStatus();
			FragmentManager fm = fragment.getChildFragmentManager();
			CustomDialog errorDialog = EbookUtil.createErrorDialog(activity, result, null, -1, false);
			if (fm != null && errorDialog != null) {
				errorDialog.show(fm, "warning_dialog");
			}
			return;
		}
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(-(int) ci.id);
		TitleInfo title = model.findTitleById(ci.titleId);
		EbookUtil.openContent(activity, title, ci, bsUrl == null ? null : Uri.parse(bsUrl));
		fragment.setStartViewer();
		fragment.clearPlayingStatus();
	}
}
