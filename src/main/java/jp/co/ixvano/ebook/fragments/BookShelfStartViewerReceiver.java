/*
 * Reacts to the start_viewer broadcast sent when content decoding finishes, but only while the
 * book shelf fragment is not paused. It closes the downloading dialog and finds the content item
 * in the application's model. On a failure result code it handles the error. On success it cancels
 * the content's notification, closes the progress dialog and opens the viewer. When the fragment
 * has no fragment manager, the same intent is broadcast again through the fragment's broadcast
 * manager.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.io.File;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.DownloadRecord2;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

class BookShelfStartViewerReceiver extends BroadcastReceiver
{
	final BookShelfMainFragment shelfFragment;

	BookShelfStartViewerReceiver(BookShelfMainFragment shelfFragment)
	{
		this.shelfFragment = shelfFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Activity activity = shelfFragment.getActivity();
		if (!shelfFragment.mIsPaused && "start_viewer".equals(action))
		{
			Bundle extras = intent.getExtras();
			// A zero decode result means success; any other value takes the error branch below.
			int result = extras.getInt(ExtraKeys.DECODE_RESULT);
			long titleId = extras.getLong("title_id");
			String itemId = extras.getString("item_id");
			String bsUrl = extras.getString(ExtraKeys.BS_URL);
			boolean sampleFlag = extras.getBoolean(ExtraKeys.SAMPLE_FLG);

			// 復号化が終わったので、Viewerを立ち上げる。

			// プログレスダイアログを消す。
			FragmentManager fm = shelfFragment.getFragmentManager();
			if (fm == null)
			{
				// Without a fragment manager no dialog can be found or shown, so the intent is
				// sent again unchanged rather than handled here.
				shelfFragment.mBroadcastManager.sendBroadcast(intent);
			}
			else
			{
				DialogFragment downloadingDialog = (DialogFragment) fm.findFragmentByTag("downloading_fragment");
				if (downloadingDialog != null)
				{
					if (shelfFragment.mIsPaused)
					{
						shelfFragment.clearDialog("downloading_fragment");
					}
					else
					{
						downloadingDialog.dismiss();
					}
				}
				EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
				ContentItem ci = null;
				// Sample content comes from the model's current content instead of a lookup by
				// title id and item id.
				if (sampleFlag)
				{
					ci = model.getCurrentContent();
				}
				else
				{
					ci = model.findContentById(titleId, itemId);
				}

				ContentsDetailFragment contentsFragment = (ContentsDetailFragment) fm.findFragmentByTag("detail_contents_fragment");

				// 結果が失敗ならば、再生状態を解除する
				if (result != 0)
				{
					if (contentsFragment != null)
					{
						contentsFragment.clearPlayingStatus();
					}

					// エラーダイアログを出す。
					CustomDialog errorDialog = null;
					// Result 1 gets an error dialog targeted at the main book shelf fragment.
					// Result 2 gets the need-more-memory dialog and no error dialog. Any other
					// non-zero result gets an untargeted error dialog.
					if (result == 1)
					{
						errorDialog = EbookUtil.createErrorDialog(activity, result, "main_bookshelf_fragment", 124, false);
					}
					else if (result == 2)
					{
						if (ci != null)
						{
							((EbookLauncher) activity).showNeedMoreMemoryDialog(ci.fileSize);
							// For result 2, the content's cache files are also deleted
							// recursively, each only if it still exists.
							File[] files = EbookUtil.listCacheFiles(context, ci.contentId);
							for (File f : files)
							{
								if (f.exists())
								{
									EbookUtil.deleteRecursive(f);
								}
							}
						}
					}
					else
					{
						errorDialog = EbookUtil.createErrorDialog(activity, result, null, -1, false);
					}

					if (errorDialog != null)
					{
						errorDialog.show(fm, "warning_dialog");
					}
				}
				else
				{
					// 通知を消す
					NotificationManager manager = (NotificationManager) shelfFragment.getActivity().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					// The notification id is the negated content id, so content id 57 cancels
					// notification -57.
					manager.cancel(-(int) ci.id);
					DialogFragment progressDialog = (DialogFragment) fm.findFragmentByTag("progress_dialog");
					if (progressDialog != null)
					{
						if (shelfFragment.mIsPaused)
						{
							shelfFragment.clearDialog("progress_dialog");
						}
						else
						{
							progressDialog.dismiss();
						}
					}
					// ビューワーを起動する
					TitleInfo title = model.findTitleById(ci.titleId);
					EbookUtil.openContent(activity, title, ci, bsUrl == null ? null : Uri.parse(bsUrl));
					// 起動したので、現在のコンテンツを解除
					model.setCurrentContent((DownloadRecord2) null);
				}
			}
		}
	}
}
