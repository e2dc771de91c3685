/*
 * Handles the two buttons of the welcome dialog. Go ahead records that the app has started and
 * stores the current version code under change. It then starts IMEI verification in the
 * application's model and dismisses the dialog. Go help switches a launcher activity to the help
 * screen and dismisses the dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;

class WelcomeDialogClickListener implements View.OnClickListener
{
	final WelcomeDialog welcomeDialog;

	WelcomeDialogClickListener(WelcomeDialog welcomeDialog)
	{
		this.welcomeDialog = welcomeDialog;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.welcome_dialog_go_ahead:
			// The starting flag and version code are saved before verification starts and before
			// the dialog goes away.
			PreferenceStore.putBoolean("starting", true);
			int version = EbookUtil.getVersionCode(welcomeDialog.getActivity());
			PreferenceStore.putInt("change", version);
			EbookApplication app = (EbookApplication) (welcomeDialog.getActivity().getApplicationContext());
			EbookModel model = app.getCache();
			model.startImeiVerification(4);
			welcomeDialog.dismiss();
			break;
		case R.id.welcome_dialog_go_help:
			FragmentActivity activity = welcomeDialog.getActivity();
			// EBookNormalLauncher is checked before EbookLauncher; any other activity only gets
			// the dismiss.
			if (activity instanceof EBookNormalLauncher)
			{
				EBookNormalLauncher launcher = (EBookNormalLauncher) activity;
				launcher.changeState(LauncherScreen.HELP);
			}
			else if (activity instanceof EbookLauncher)
			{
				EbookLauncher launcher = (EbookLauncher) activity;
				launcher.changeState(LauncherScreen.HELP);
			}
			welcomeDialog.dismiss();
			break;
		}
	}
}
