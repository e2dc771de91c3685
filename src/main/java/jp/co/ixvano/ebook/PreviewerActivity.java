/*
 * Opens a viewer for a book or sample named by a launch URI (title_id, item_id and a sample flag)
 * and acts as the ResultCallback that turns server results into dialogs or download actions.
 * onCreate and onNewIntent build one argument Bundle and hand it to a ForceDispViewerFragment; for
 * samples they also show a DownloadingDialog sharing that Bundle. Identification screens
 * (ImeiReplaceFragment, CertificationFragment) go into an overlay container, and the dialogs under
 * it are hidden; onCountChanged, onProgress and onMenuOpened later bring them back or remove them.
 * Shared state is the application's EbookModel cache, the finishRequested flag read in
 * onResumeFragments, and the retryScheduled flag that briefly blocks repeated error dialogs.
 */
package jp.co.ixvano.ebook;

import crash.reporter.core.ExceptionReporter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.Window;

import java.util.ArrayList;
import java.util.Map;

import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment.BookShelfMode;
import jp.co.ixvano.ebook.fragments.CertificationFragment;
import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.ContentsDetailFragment;
import jp.co.ixvano.ebook.fragments.DownloadRetryDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;
import jp.co.ixvano.ebook.fragments.ForceDispViewerFragment;
import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;
import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.SettingFragment;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * Becomes the cache's launcher through registerCallback, after which the model reports results to
 * the ResultCallback methods here; many of those methods are empty and ignore the call.
 */
public class PreviewerActivity extends FragmentActivity implements ResultCallback {
  /**
   * The application's cache, read in onCreate; onServerResult and cleanupAfterError use it without
   * a null check.
   */
  private EbookModel model = null;
  /**
   * Created with the activity, so it posts to the thread that built the activity: resume tasks in
   * onProgress and the delayed retryRunnable in retryIfFragmentMissing.
   */
  private Handler handler = new Handler();
  /**
   * Set by requestFinish and read by onResumeFragments, which finishes the activity on the next
   * resume instead of at once; onNewIntent and the result paths in onActivityResult clear it so
   * newly loaded content is not closed.
   */
  private boolean finishRequested = false;
  /**
   * Holds a value only inside playOrDownloadPendingItem, which resets it to null before returning.
   */
  private ContentItem pendingContent = null;
  /**
   * Registered in onCreate for the APP_FINISH local broadcast; set to null if registration throws,
   * and cleared again in onDestroy after unregistering.
   */
  BroadcastReceiver appFinishReceiver;
  /**
   * Set by retryIfFragmentMissing to block further error dialogs; nothing in this class sets it
   * back to false, and it is package-visible.
   */
  boolean retryScheduled = false;
  /**
   * One instance, built with this activity, that retryIfFragmentMissing posts 200 ms after a
   * dialog is allowed.
   */
  private Runnable retryRunnable = new ResetDownloadFlagTask(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 透過型
    int alfa = 0;
    // Alpha 0 makes the window background fully transparent, so what lies beneath shows through
    // wherever the fragments draw nothing.
    PaintDrawable bg = new PaintDrawable(Color.argb(alfa, 0, 0, 0));
    getWindow().setBackgroundDrawable(bg);

    super.onCreate(savedInstanceState);

    // Kept in a field because onServerResult and cleanupAfterError use it later.
    model = ((EbookApplication) getApplication()).getCache();

    // The Android framework requires window features to be requested before setContentView adds
    // content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_previewer);

    // After recreation the FragmentManager restores the viewer fragment and dialogs on its own, so
    // nothing below is added again.
    if (savedInstanceState != null) {
      return;
    }

    Intent intent = this.getIntent();
    Uri uri = intent.getData();
    String titleIdStr = null;
    String contentsIdStr = null;
    String sampleFlg = null;
    if (uri != null) {
      // Clears the data on the launch intent, so later reads of getIntent().getData() in onOpened
      // and onActivityResult get null for a URI launch.
      getIntent().setData(null);
      titleIdStr = uri.getQueryParameter("title_id");
      contentsIdStr = uri.getQueryParameter("item_id");
      sampleFlg = uri.getQueryParameter(ExtraKeys.SAMPLE_FLG);
    }

    // A title_id is required: with no URI or no title_id the string is null and Long.valueOf
    // throws NumberFormatException.
    long titleId = Long.valueOf(titleIdStr);

    // Defaults for a full-content launch: content id under CONTENTS_ID and no identification step.
    Bundle newArguments = new Bundle();
    newArguments.putLong("title_id", titleId);
    newArguments.putString(ExtraKeys.CONTENTS_ID, contentsIdStr);
    newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, false);

    // Only the exact string "1" marks a sample; "true" or "01" follow the full-content path.
    // Bundle puts overwrite, so the repeated keys below keep a single value each, and the sample
    // also gets "item_id", CONTENT_DOWNLOADED_POSITION 3 and NEED_IDENTIFICATION true.
    if (sampleFlg != null && sampleFlg.equals("1")) {
      newArguments.putBoolean(ExtraKeys.SAMPLE_FLG, true);

      newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, true);
      newArguments.putLong("title_id", Long.valueOf(titleIdStr));
      newArguments.putString("item_id", contentsIdStr);
      newArguments.putBoolean(ExtraKeys.SAMPLE_FLG, true);
      newArguments.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, 3);
      newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, true);
      FragmentManager fm = getSupportFragmentManager();
      // Returning here also skips adding the viewer fragment and registering the receiver.
      if (fm == null) {
        return;
      }

      // Dismisses a dialog left from an earlier launch, so the new one is the only one shown under
      // "downloading_fragment".
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        prevDownloadingDialog.dismiss();
      }

      // ダウンロード中ダイアログ表示
      DownloadingDialog dialog = new DownloadingDialog();
      // Also dismisses any delete_dialog and tells a downloading dialog still found under the tag
      // to continue in the background.
      prepareDownloadingDialog();
      // The same Bundle instance goes to both the dialog and the viewer fragment below.
      dialog.setArguments(newArguments);
      dialog.show(fm, "downloading_fragment");
    }

    FragmentManager fm = getSupportFragmentManager();

    ForceDispViewerFragment fragment = new ForceDispViewerFragment();
    fragment.setArguments(newArguments);

    FragmentTransaction transaction = fm.beginTransaction();
    // Added with a tag but no container id, so the viewer is placed in no layout view; it is found
    // later by "force_disp_viewer_fragment".
    transaction.add(fragment, "force_disp_viewer_fragment");
    transaction.commit();

    // Registration failures are logged and the activity runs on without the receiver; onDestroy
    // copes because it checks for null.
    try {
      IntentFilter mFilter = new IntentFilter();
      mFilter.addAction("jp.co.ixvano.ebook.APP_FINISH");
      appFinishReceiver = new PreviewerCloseReceiver(this);
      LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(appFinishReceiver, mFilter);
    } catch (Exception e) {
      Logger.logException(e);
      DebugLog.debug("PreviewerActivity", "[DEBUG5] mReceiver　Exception:" + e.toString());
    }
  }

  /**
   * Defers the finish to onResumeFragments rather than calling finish() now.
   */
  public void requestFinish() {
    finishRequested = true;
  }

  /**
   * Dismisses "delete_dialog" and moves an existing downloading dialog's download into the
   * background; called just before a new DownloadingDialog is shown.
   */
  private void prepareDownloadingDialog() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      DialogFragment deleteDialog = (DialogFragment) fm.findFragmentByTag("delete_dialog");
      if (deleteDialog != null) {
        deleteDialog.dismiss();
      }

      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        prevDownloadingDialog.startBackgroundDownload();
      }
    }
  }

  /**
   * Reuses this activity for a new URI: other viewers are told to close, then the new content
   * replaces the current viewer.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Cleared so a finish requested for the previous content does not close the new one in
    // onResumeFragments.
    finishRequested = false;

    // 他ActivityのPreviewerActivityを終了させる
    Intent broadcastIntent = new Intent();
    // This activity registers only for APP_FINISH, so this VIEWER_FINISH broadcast goes to other
    // receivers.
    broadcastIntent.setAction("jp.co.ixvano.ebook.VIEWER_FINISH");
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

    String titleIdStr = null;
    String contentsIdStr = null;
    String sampleFlg = null;
    Uri uri = intent.getData();
    if (uri != null) {

      titleIdStr = uri.getQueryParameter("title_id");
      contentsIdStr = uri.getQueryParameter("item_id");
      sampleFlg = uri.getQueryParameter(ExtraKeys.SAMPLE_FLG);
    }
    // As in onCreate, a new intent without a title_id throws NumberFormatException here.
    long titleId = Long.valueOf(titleIdStr);

    Bundle newArguments = new Bundle();
    newArguments.putLong("title_id", titleId);
    newArguments.putString(ExtraKeys.CONTENTS_ID, contentsIdStr);
    newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, false);

    // Same sample rule as onCreate: only "1" builds the sample arguments and shows the downloading
    // dialog.
    if (sampleFlg != null && sampleFlg.equals("1")) {
      newArguments.putBoolean(ExtraKeys.SAMPLE_FLG, true);

      newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, true);
      newArguments.putLong("title_id", Long.valueOf(titleIdStr));
      newArguments.putString("item_id", contentsIdStr);
      newArguments.putBoolean(ExtraKeys.SAMPLE_FLG, true);
      newArguments.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, 3);
      newArguments.putBoolean(ExtraKeys.NEED_IDENTIFICATION, true);
      FragmentManager fm = getSupportFragmentManager();
      if (fm == null) {
        return;
      }

      // dismiss if previous dialog is displayed
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        prevDownloadingDialog.dismiss();
      }

      DownloadingDialog dialog = new DownloadingDialog();
      prepareDownloadingDialog();
      dialog.setArguments(newArguments);
      dialog.show(fm, "downloading_fragment");
    }

    FragmentManager fm = getSupportFragmentManager();

    ForceDispViewerFragment fragment = new ForceDispViewerFragment();
    fragment.setArguments(newArguments);

    FragmentTransaction transaction = fm.beginTransaction();
    // Unlike onCreate, the viewer is placed in the R.id.bookshelf_previewer container, replacing
    // whatever that container holds.
    transaction.replace(R.id.bookshelf_previewer, fragment, "force_disp_viewer_fragment");
    transaction.commit();

    // Clears the data on the intent passed in; getIntent() still returns the launch intent.
    intent.setData(null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true with no items added.
    return true;
  }

  @Override
  protected void onResumeFragments() {
    // The cache's view state is NORMAL while resumed and PENDING while paused (see onPause).
    super.onResumeFragments();
    EbookModel cache = ((EbookApplication) getApplication()).getCache();
    if (cache != null) {
      cache.setViewState(jp.co.ixvano.ebook.DownloadState.NORMAL);
    }

    // Honors a finish requested through requestFinish while the activity was in the background.
    if (finishRequested) {
      finish();
      return;
    }

    FragmentManager fm = getSupportFragmentManager();
    if (fm == null) {
      return;
    }
    // An identification screen left over, for example after recreation, is shown again in the
    // overlay with the dialogs behind it hidden, as changeState does.
    ImeiReplaceFragment imeiRegisterFragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");

    if (imeiRegisterFragment != null) {
      FragmentTransaction transaction = fm.beginTransaction();

      // Replacing with the instance just found puts it back in the overlay container and removes
      // whatever else is there.
      transaction.replace(R.id.frag_previeweractivity_inner_overlay, imeiRegisterFragment, "imei_register_fragment");

      ConfirmDownloadDialog prevConfirmDownloadDialog = (ConfirmDownloadDialog) fm
          .findFragmentByTag("confirm_download_dialog");
      if (prevConfirmDownloadDialog != null) {
        prevConfirmDownloadDialog.hide();
      }
      // Hide Downloading dialog
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        prevDownloadingDialog.hide();
        // Clears the dialog content's progress so the hidden dialog does not keep an earlier
        // download state.
        ContentItem info = prevDownloadingDialog.getContentInfo();
        if (info != null) {
          if (info.getProgress() != null) {
            info.getProgress();
            info.clearProgress();
          }
        }
      }

      // hide if progress-dialog is displayed
      ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
      if (progressDialog != null) {
        progressDialog.hide();
      }
      // Allows the commit even if the state has already been saved, instead of throwing
      // IllegalStateException.
      transaction.commitAllowingStateLoss();
      // Makes this activity the cache's launcher again so identification results come here.
      registerCallback();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    EbookModel cache = ((EbookApplication) getApplication()).getCache();
    if (cache != null) {
      // Marks the view as PENDING while paused; onResumeFragments sets it back to NORMAL.
      cache.setViewState(jp.co.ixvano.ebook.DownloadState.PENDING);
    }
  }

  @Override
  protected void onDestroy() {
    // Unregistered before super.onDestroy; the null check covers a failed registration in
    // onCreate.
    if (appFinishReceiver != null) {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(appFinishReceiver);
      appFinishReceiver = null;
    }
    super.onDestroy();
  }

  @Override
  public void onMenuOpened() {
    DebugLog.verbose("PreviewerActivity", "onClickImeiOk");
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      ImeiReplaceFragment imeiRegisterFragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");

      if (imeiRegisterFragment != null) {
        DebugLog.verbose("PreviewerActivity", "onClickImeiOk imeiRegisterFragment not null");

        imeiRegisterFragment.setImeiReplaceFinished();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(imeiRegisterFragment);
        transaction.commitAllowingStateLoss();
      }
    }

  }

  @Override
  public void onProgress(int from) {
    DebugLog.verbose("DEBUG", " onImeiRegisterSuccess from = " + from);
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      ForceDispViewerFragment fragment = (ForceDispViewerFragment) fm
          .findFragmentByTag("force_disp_viewer_fragment");

      // Sets the crash reporter's user id from the stored "UserID", or "" when none is stored.
      String userId = PreferenceStore.getString("UserID", "");
      ExceptionReporter.setUserId(userId);
      switch (from) {
      case 4:
        if (fragment != null) {
          FragmentManager childFm = fragment.getChildFragmentManager();
          if (childFm == null)
            return;
          ContentsDetailFragment contentsDetailFragment = (ContentsDetailFragment) childFm
              .findFragmentByTag("detail_contents_fragment");
          if (contentsDetailFragment != null) {
            Bundle arguments = contentsDetailFragment.getLastArguments();
            // Dropping NEED_IDENTIFICATION before moveToState keeps the detail screen from asking
            // for identification again.
            arguments.remove(ExtraKeys.NEED_IDENTIFICATION);
            contentsDetailFragment.moveToState(arguments);
          }
        }
        // Posted, so it runs after the current callback and any pending fragment work on this
        // thread.
        handler.post(new ResumeDownloadTask(this, fm));
        break;

      case 9:
        if (fragment != null) {
          Bundle arguments = fragment.getLastArguments();
          arguments.remove(ExtraKeys.NEED_IDENTIFICATION);
          DebugLog.verbose("PreviewerActivity", "onImeiRegisterSuccess IMEI_REGISTER_FROM_FORCE_DISP_VIEWER mainFragment");

          boolean isSample = arguments.getBoolean(ExtraKeys.SAMPLE_FLG);
          // Samples skip this step; for full content a CONTENTS_ID that is not "" continues
          // reading, and since !"".equals(null) is true, a null CONTENTS_ID also calls
          // continueRead; only "" calls moveToState.
          if (isSample == false) {
            if (!"".equals(arguments.getString(ExtraKeys.CONTENTS_ID))) {
              fragment.continueRead();
            } else {
              fragment.moveToState(arguments);
            }
          }
        }
        // A sample's downloading dialog hides itself while identification runs (onResume with
        // NEED_IDENTIFICATION); it is shown again so that ImeiRegisterSuccessTask2 resumes it.
        DownloadingDialog hiddenDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
        if (hiddenDownloadingDialog != null) {
          hiddenDownloadingDialog.show();
        }
        handler.post(new ImeiRegisterSuccessTask2(this, fm));

        break;

      case 5:
        DebugLog.verbose("PreviewerActivity", "PreviewActivity IMEI_REGISTER_FROM_DOWNLOADING_DIALOG");
        if (fragment != null) {
          EbookModel cache = ((EbookApplication) getApplication()).getCache();
          DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm
              .findFragmentByTag("downloading_fragment");
          // With a downloading dialog present, it takes over the download; otherwise the cache's
          // secondary content is downloaded here.
          if (prevDownloadingDialog != null) {
            prevDownloadingDialog.imeiSuccess();
          } else {
            registerCallback();
            ContentItem item = cache.getSecondaryContent();
            if (item != null) {

              // Leaving here keeps the secondary content in the cache, because
              // setSecondaryContent(null) below is skipped.
              if (item.getProgress() == null) {
                break;
              }

              // The foreground download is cancelled before the item's progress is disabled and
              // the item is queued, so the two do not run at once.
              EbookModel.cancelForegroundDownload(true);

              item.getProgress().disabled = true;
              EbookUtil.enqueueDownload(this, item);
            }

            cache.setSecondaryContent(null);
          }
        }
        break;
      default:
        break;
      }
    }

  }

  /**
   * Registers this activity as the launcher the cache reports to; assumes the cache is not null.
   */
  public void registerCallback() {
    EbookApplication app = (EbookApplication) getApplication();
    EbookModel cache = app.getCache();
    cache.setLauncher(this);
  }

  /**
   * Shows a retry dialog for the given task under "download_retry_fragment"; nothing is shown when
   * there is no FragmentManager.
   */
  public void showDownloadRetry(DownloadTask task) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      DownloadRetryDialog retryDialog = new DownloadRetryDialog();
      retryDialog.setDownloadTask(task);
      retryDialog.show(fm, "download_retry_fragment");
    }
  }

  @Override
  public void onStatusChanged(int state, int progress, boolean success) {
  }

  @Override
  public void onUserLeaveHint() {
    DebugLog.verbose("PreviewerActivity", "onUserLeaveHint");
    DownloadTask foreground = EbookModel.getForegroundDownload();
    if (foreground != null) {
      DebugLog.verbose("PreviewerActivity", "onUserLeaveHint DownloadTask is not null");

      FragmentManager fm = getSupportFragmentManager();
      if (fm != null) {
        DebugLog.verbose("PreviewerActivity", "onUserLeaveHint FragmentManager is not null");

        DownloadingDialog dialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");

        if (dialog != null) {
          if (dialog.isForegroundDownload() && !foreground.isDone()) {
            DebugLog.verbose("PreviewerActivity", "onUserLeaveHint startBackgroundDownload");
            // Cancelled before startBackgroundDownload below, so the foreground and background
            // downloads never run together.
            EbookModel.cancelForegroundDownload(true);
            
            ContentItem contentInfo = dialog.getContentInfo();
            // The notification shows WAIT with progress 0 until the background download reports.
            EbookUtil.updateDownloadNotification(getApplication(), contentInfo,
                DownloadState.WAIT, 0);
            
            Intent broadcastIntent = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_START");
            DebugLog.verbose("PreviewerActivity", "onClickListener contentsId:" + contentInfo.contentId);
            broadcastIntent.putExtra("title_id", contentInfo.titleId);
            broadcastIntent.putExtra("item_id", contentInfo.contentId);
            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(broadcastIntent);
            
            dialog.startBackgroundDownload();
            
            // Preference flags read elsewhere: the next return goes to the bookshelf main screen
            // rather than back into the app.
            PreferenceStore.putBoolean("back_to_app", false);
            PreferenceStore.putBoolean("app_to_bookshelf_main", true);
            finish();
          }
        }
      }
    }
  }

  @Override
  public void onVisibilityChanged(boolean visibility, int currentPage) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    // Only request code 1000 is handled; results for other codes do nothing here.
    case 1000:
      EbookModel cache = ((EbookApplication) getApplication()).getCache();
      switch (resultCode) {
      case Activity.RESULT_OK:
        Bundle argument = data.getExtras();
        // The next content becomes the current one; with no NEXT_CONTENTS_ID in the extras,
        // CONTENTS_ID becomes null.
        argument.putString(ExtraKeys.CONTENTS_ID, argument.getString(ExtraKeys.NEXT_CONTENTS_ID));
        argument.putBoolean(ExtraKeys.NEED_IDENTIFICATION, false);
        FragmentManager fm = getSupportFragmentManager();

        ForceDispViewerFragment fragment = new ForceDispViewerFragment();
        finishRequested = false;
        fragment.setArguments(argument);
        FragmentTransaction transaction = fm.beginTransaction();
        ForceDispViewerFragment prevFragment = (ForceDispViewerFragment) fm
            .findFragmentByTag("force_disp_viewer_fragment");
        // The old viewer is removed and the new one added in one transaction, so only one fragment
        // carries the tag after commit.
        transaction.remove(prevFragment);
        transaction.add(fragment, "force_disp_viewer_fragment");
        transaction.commit();
        return;
      case Activity.RESULT_CANCELED:
        // Takes the pending start intent from the cache; with none, nothing further happens.
        Intent startIntent = cache.consumePendingIntent();
        if (startIntent != null) {
          Bundle resultData = startIntent.getExtras();
          long titleId = resultData.getLong("title_id");
          String contentId = resultData.getString(ExtraKeys.NEXT_CONTENTS_ID);
          int code = resultData.getInt(ExtraKeys.ERROR_CODE, -1);
          playOrDownloadPendingItem(code, titleId, contentId);
          finishRequested = false;
        }
        break;
      // Result code 100 restarts the normal launcher with the launch URI, which is null when
      // onCreate cleared it.
      case 100:
        Intent intent = new Intent(this, EBookNormalLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(getIntent().getData());
        startActivity(intent);
        return;
      default:
        return;
      }
    }
  }

  @Override
  public void onServerResult(int code, int type, Object arg3, boolean ignoreError) {

    FragmentManager fm = getSupportFragmentManager();
    if (fm == null)
      return;

    DebugLog.verbose("DEBUG", "onServerTaskFailed : " + code + ", apiId:" + type + ", contents : "
        + arg3 + ", ignoreError:" + ignoreError);

    CustomDialog customErrDialog = new CustomDialog();
    Bundle customErrDialogBundle = new Bundle();

    // code shown to the user; airplane mode overrides everything but 100
    int displayCode = code;
    if (code != 100) {
      if (EbookUtil.isAirplaneModeOn(this)) {
        displayCode = 9999;
      }
    }

    switch (displayCode) {
    case 100:
      // Cancels all downloads through DownloadService unless the API is a cover flow one; either
      // way no dialog is shown and the second stage is skipped.
      if (!model.isCoverFlowApi(type)) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_all_cancel", true);
        startService(intent);
      }
      return;

    case 400:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 403:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 104:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_download_fail_content);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.ok);
      break;

    case 404:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
      // Large screens get the smartphone-only message and small screens the tablet-only one, each
      // with a link to the device list.
      if (EbookApplication.isLargeScreen()) {
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
            R.string.error_smartphone_only_content);
      } else {
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,
            R.string.error_tablet_only_content);
      }

      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.check_available_devices);
      customErrDialogBundle
          .putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil.getDeviceListUri(this).toString());
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 405:
    case 401:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_maintenance);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.detail_info);
      customErrDialogBundle.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil
          .getMaintenanceUri(this).toString());
      break;

    case 408:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 450:
    case 704:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_server_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 601: // no-memory
      // A missing "title_id" in the map makes Long.parseLong throw NumberFormatException;
      // Boolean.parseBoolean is true only for "true" in any case, so a sample flag of "1" counts
      // as not a sample.
      @SuppressWarnings("unchecked")
      Map<String, String> params = arg3 instanceof Map ? (Map<String, String>) arg3 : null;
      long titleId = 0L;
      String itemId = null;
      boolean isSample = false;
      if (params != null) {
        titleId = Long.parseLong(params.get("title_id"));
        itemId = params.get("item_id");
        isSample = Boolean.parseBoolean(params.get(ExtraKeys.SAMPLE_FLG));
      }

      showNoMemoryError(titleId, itemId, false, !isSample);

      // dismiss the downloading dialog
      hideOrDismissDownloadingDialog(false);
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm
          .findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        ContentItem info = prevDownloadingDialog.getContentInfo();
        if (info != null) {
          if (info.getProgress() != null) {
            info.clearProgress();
            EbookModel.cancelForegroundDownload(false);
          }
        }
      }
      model.notifyChanged();
      return;

    case 997:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_server_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    case 9999:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_airplane_mode);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;

    default:
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_network_fail);
      customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
      break;
    }

    // Types are string resource ids naming the API that was called.
    switch (type) {

    case R.string.api_bookshelf_sync:
      // A book sync failure becomes a warning about retrieving book data, except for 401, which
      // keeps the maintenance message and link; an airplane-mode 9999 is overridden too.
      if (displayCode != 401) {
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_retrieve_book_data);
      }
      break;

    case R.string.api_application_version:
    case R.string.api_imei_replace:
      // Version and IMEI replace failures are silent, with no dialog or cleanup.
      return;

    case R.string.api_download:
    case R.string.api_download2:
    case R.string.api_download_resume:
    case R.string.api_download_resume2:
    case R.string.api_download_complete:
      // A 402 keeps the downloading dialog and its progress, because the identification started
      // below resumes them.
      if (code != 402) {
        cleanupAfterError(fm);
      }

      BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
      if (bookShelfMainFragment != null) {
        BookShelfMode mode = bookShelfMainFragment.getBookShelfMode();
        if (mode == BookShelfMode.DETAIL) {
          // 作品詳細情報フラグメント取得
          FragmentManager bookDetailFm = bookShelfMainFragment.getChildFragmentManager();
          if (bookDetailFm == null)
            return;
          ContentsDetailFragment contentsDetailFragment = (ContentsDetailFragment) bookDetailFm
              .findFragmentByTag("detail_contents_fragment");

          // フラグメント切り替え(ID除去)
          if (contentsDetailFragment != null) {
            // 前回指定パラメータをコピーして再利用できるようにする
            Bundle arguments = new Bundle(contentsDetailFragment.getLastArguments());
            // Removed from a copy, so the detail fragment drops back to no selected content
            // without altering its stored arguments.
            arguments.remove("contents_id");
            contentsDetailFragment.changeContent(arguments);
          }
        }
      }

      // Stops here when an error dialog is already shown or one was allowed recently, so one
      // failure does not stack several dialogs; for 402 this also skips starting identification.
      if (retryIfFragmentMissing(fm, "error_dialog")) {
        return;
      }

      // Switches on the raw code, not displayCode, so a 400 during airplane mode still gets error
      // dialog 9; only the default case shows the airplane text.
      switch (code) {
      case 402:
        dismissDetailDialogs();
        dismissDialogByTag(fm, "error_dialog");
        model.startImeiVerification(8);
        break;

      case 102:
      case 104:
      case 400:
      case 700:
        EbookUtil.createErrorDialog(this, 9, null, -1, false).show(fm, "error_dialog");
        break;

      default:
        customErrDialog.setArguments(customErrDialogBundle);
        customErrDialog.show(fm, "error_dialog");
        break;
      }
      return;

    default:
      break;
    }

    // Detail progress dialogs are dismissed even when ignoreError is set; only the error dialog
    // itself is skipped.
    dismissDetailDialogs();
    if (ignoreError) {
      return;
    }

    if (retryIfFragmentMissing(fm, "error_dialog")) {
      return;
    }

    customErrDialog.setArguments(customErrDialogBundle);
    customErrDialog.show(fm, "error_dialog");
  }

  /**
   * Clears the download state left by a failed download: detail progress dialogs, the downloading
   * dialog and any error dialog are dismissed; without a downloading dialog, the secondary item's
   * notification is cancelled and the item cleared.
   */
  private void cleanupAfterError(FragmentManager fm) {
    dismissDetailDialogs();
    // dismiss the downloading dialog
    hideOrDismissDownloadingDialog(false);
    dismissDialogByTag(fm, "error_dialog");
    DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
    if (prevDownloadingDialog != null) {
      ContentItem info = prevDownloadingDialog.getContentInfo();
      if (info != null) {
        if (info.getProgress() != null) {
          info.clearProgress();
        }
      }
    } else {
      ContentItem item = model.getSecondaryContent();
      if (item != null) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the item id cast to int, so only the low 32 bits of the long are
        // used.
        manager.cancel((int) item.id);
      }
      model.setSecondaryContent(null);

    }
  }

  private void playOrDownloadPendingItem(int code, long titleId, String contentId) {
    // Only codes 0, 1 and 2 act on the pending item; any other code, including the -1 default from
    // onActivityResult, does nothing.
    switch (code) {
    case 0:
    case 1:
    case 2:
      if (contentId == null) {
        break;
      }
      FragmentManager fm = getSupportFragmentManager();
      if (fm == null) {
        break;
      }
      ForceDispViewerFragment fragment = (ForceDispViewerFragment) fm
          .findFragmentByTag("force_disp_viewer_fragment");

      // A ForceDispViewerFragment must be present. It processes the pending item, and then sends
      // the pending start-viewer intent, when it resumes right after this result.
      pendingContent = fragment.pendingPlayOrDownloadItem(titleId, contentId);
      // When the viewer has taken the item, its last arguments are set to a plain, non-identifying
      // open of that content.
      if (pendingContent == null) {
        break;
      }
      Bundle arg = new Bundle();
      arg.putLong("title_id", titleId);
      arg.putString(ExtraKeys.CONTENTS_ID, contentId);
      arg.putBoolean(ExtraKeys.NEED_IDENTIFICATION, false);
      fragment.setLastArguments(arg);
      pendingContent = null;
      break;
    default:
      break;
    }
  }

  public void handleImeiDeviceList(Bundle data) {

    FragmentManager fm = getSupportFragmentManager();
    if (fm == null) {
      return;
    }
    ImeiReplaceFragment imeiRegisterFragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");

    if (imeiRegisterFragment != null) {
      imeiRegisterFragment.setImeiReplaceFinished();

    }

    String imeiList = data.getString(ExtraKeys.IMEI_LIST);
    int initFrom = data.getInt("init_from");

    // A missing or empty list still opens the replace screen.
    if (imeiList == null || imeiList.equals("")) {
      changeState(LauncherScreen.IMEI_REPLACE, data);
      return;
    }

    String[] list = TextUtils.split(imeiList, ";");
    if (list.length > 0) {
      changeState(LauncherScreen.IMEI_REPLACE, data);
    } else {
      DebugLog.debug("PreviewerActivity", "No device list!");
      onError(initFrom);
    }
  }

  public void changeState(LauncherScreen newState, Bundle data) {
    // Shows an identification screen in the overlay container; states other than IMEI_REPLACE and
    // CERTIFICATION are ignored.
    DebugLog.verbose("PreviewerActivity", "changeState: " + newState);
    FragmentManager fm = getSupportFragmentManager();
    if (fm == null) {
      return;
    }

    if (newState == LauncherScreen.IMEI_REPLACE) {
      ImeiReplaceFragment imeiRegisterFragment = new ImeiReplaceFragment();
      if (data == null) {
        data = new Bundle();
      }
      // A null data Bundle is replaced by a new one, so "ShowTitle" is always set.
      data.putBoolean("ShowTitle", true);
      imeiRegisterFragment.setArguments(data);

      FragmentTransaction transaction = fm.beginTransaction();
      transaction.replace(R.id.frag_previeweractivity_inner_overlay, imeiRegisterFragment,
          "imei_register_fragment");
      // The confirm, downloading and progress dialogs are hidden, not dismissed, so onCountChanged
      // can show them again after identification.
      ConfirmDownloadDialog prevConfirmDownloadDialog = (ConfirmDownloadDialog) fm
          .findFragmentByTag("confirm_download_dialog");
      if (prevConfirmDownloadDialog != null) {
        prevConfirmDownloadDialog.hide();
      }
      // Hide Downloading dialog
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        prevDownloadingDialog.hide();
        ContentItem info = prevDownloadingDialog.getContentInfo();
        if (info != null) {
          if (info.getProgress() != null) {
            info.getProgress();
            info.clearProgress();
          }
        }
      }

      // hide if progress-dialog is displayed
      ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
      if (progressDialog != null) {
        progressDialog.hide();
      }
      transaction.commitAllowingStateLoss();

      DebugLog.verbose("PreviewerActivity", "changeState commit()");

    } else if (newState == LauncherScreen.CERTIFICATION) {

      CertificationFragment certFrag = (CertificationFragment) fm
          .findFragmentByTag("certification_fragment");
      // An existing certification fragment is reused with its old arguments; the data passed in is
      // used only for a new one.
      if (certFrag == null) {
        certFrag = new CertificationFragment();
        certFrag.setArguments(data);
      }
      FragmentTransaction transaction = fm.beginTransaction();

      transaction.replace(R.id.frag_previeweractivity_inner_overlay, certFrag,
          "certification_fragment");
      transaction.commitAllowingStateLoss();
    }
  }

  @Override
  public void onMapLoaded(Map contents) {
  }

  @Override
  public void onListLoaded(ArrayList contents) {
  }

  @Override
  public void onDataUpdated(Map contents) {
  }

  @Override
  public void onBookLoaded(ContentItem data, boolean bookshelfRefreshRequired,
      boolean bookDetailRefreshRequired) {
    DebugLog.verbose("PreviewerActivity", "Callback onSyncOneBookFinished");
    FragmentManager fm = getSupportFragmentManager();
    if ((fm) == null) {
      return;
    }
    if (data == null) {
      DialogFragment warningDialog = (DialogFragment) fm.findFragmentByTag("warning_dialog");
      if (warningDialog != null) {
        if (warningDialog.isAdded()) {
          warningDialog.dismiss();
        }
      }
      EbookUtil.createErrorDialog(this, 21, null, -1, true).show(fm, "warning_dialog");
      return;
    }
    ForceDispViewerFragment fragment = (ForceDispViewerFragment) fm.findFragmentByTag("force_disp_viewer_fragment");
    if (fragment != null) {
      fragment.setContentInfo(data);
      fragment.moveToState(null);
    }
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onOpened() {
    PreferenceStore.removeLogged("SessionID");
    PreferenceStore.putBoolean("back_to_app", true);
    PreferenceStore.putBoolean("app_to_bookshelf_main", false);
    finish();

    // Preference read by the launcher started below.
    PreferenceStore.putString("EbookLauncherTheme", "Black");
    Intent launchIntent = new Intent(getApplicationContext(), EBookNormalLauncher.class);
    launchIntent.setData(getIntent().getData());
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(launchIntent);
  }

  @Override
  public void onNavigated() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm == null) {
      return;
    }
    ImeiReplaceFragment imeiRegisterFragment = (ImeiReplaceFragment) fm.findFragmentByTag("imei_register_fragment");
    if (imeiRegisterFragment != null) {
      imeiRegisterFragment.setImeiReplaceFinished();
      finish();
    }
  }

  @Override
  public void onLoadStarted() {
  }

  @Override
  public void onError(int from) {
  }

  @Override
  public void onItemSelected(long godId) {
  }

  @Override
  public void onItemOpened(long godId, String titleCode, boolean isTablet) {
  }

  /**
   * Added through a transaction with commitAllowingStateLoss instead of show(), so the dialog can
   * be posted after the state is saved; the message is passed as a resolved string.
   */
  public void showNoMemoryError(long titleId, String contentId, boolean retry, boolean isNonSample) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      {
        CustomDialog customErrDialog = new CustomDialog();
        Bundle customErrDialogBundle = new Bundle();
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
        customErrDialogBundle.putString(ExtraKeys.CUSTOM_DIALOG_MESSAGE_STRING,
            getResources().getString(R.string.error_no_memory));
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);

        dismissDetailDialogs();

        customErrDialog.setArguments(customErrDialogBundle);

        // エラーダイアログ表示
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(customErrDialog, "error_dialog");
        transaction.commitAllowingStateLoss();
      }
    }
  }

  public void showNeedMoreMemoryError(double memory) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      {
        CustomDialog customErrDialog = new CustomDialog();
        Bundle customErrDialogBundle = new Bundle();
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);

        // Rounds the required memory up to whole units for the message: 12.3 becomes 13.
        int requiredVideoMemoryMB = (int) Math.ceil(memory);
        customErrDialogBundle.putString(ExtraKeys.CUSTOM_DIALOG_MESSAGE_STRING,
            getResources().getString(R.string.dialog_need_more_memory, requiredVideoMemoryMB));
        customErrDialogBundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);

        dismissDetailDialogs();

        customErrDialog.setArguments(customErrDialogBundle);
        customErrDialog.show(fm, "error_dialog");
      }
    }
  }

  @Override
  public void onHide() {
  }

  @Override
  public void onCountChanged(int from) {
    DebugLog.verbose("PreviewerActivity", "onSuccessImeiReplace");
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm.findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        // A present downloading dialog forces from to 5, so onProgress takes the
        // downloading-dialog branch; for example, a 4 becomes 5.
        from = 5;
        prevDownloadingDialog.show();

      } else {
        ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
        if (progressDialog != null) {
          progressDialog.show();
        }
      }
      onProgress(from);
    }
  }

  // true when the dialog must not be shown now; otherwise blocks further dialogs for a short delay
  private boolean retryIfFragmentMissing(FragmentManager fm, String fragmentName) {
    // Example: with no "error_dialog" and no retry pending it schedules retryRunnable, sets the
    // flag and returns false, so the caller shows the dialog; a second call then returns true, as
    // does any call while "error_dialog" exists.
    boolean alreadyHandled = true;
    if (!retryScheduled && fm.findFragmentByTag(fragmentName) == null) {
      retryScheduled = true;
      handler.postDelayed(retryRunnable, 200L);
      alreadyHandled = false;
    }
    return alreadyHandled;
  }

  /**
   * Dismisses progress dialogs in the bookshelf's child screens; nothing happens without a
   * "main_bookshelf_fragment".
   */
  private void dismissDetailDialogs() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      BookShelfMainFragment bookShelfMainFragment = (BookShelfMainFragment) fm
          .findFragmentByTag("main_bookshelf_fragment");
      if (bookShelfMainFragment != null) {
        FragmentManager bookDetailFm = bookShelfMainFragment.getChildFragmentManager();
        if (bookDetailFm != null) {
          ContentsDetailFragment contentsDetailFragment = (ContentsDetailFragment) bookDetailFm
              .findFragmentByTag("detail_contents_fragment");
          if (bookShelfMainFragment.getBookShelfMode() == BookShelfMode.DETAIL
              && contentsDetailFragment != null) {

            // Only in DETAIL mode, where the content detail fragment's progress dialog belongs to
            // the visible screen.
            contentsDetailFragment.dismissDialog("progress_dialog");
          }

          SettingFragment settingFragment = (SettingFragment) fm
              .findFragmentByTag("frag_viewer_setting");
          if (settingFragment != null) {
            // The settings fragment is looked up in the activity's manager, but the bookmark
            // dialog in the bookshelf's child manager.
            Fragment specificSettingFragment = bookDetailFm
                .findFragmentByTag("frag_setting_bookmark");
            if (specificSettingFragment != null
                && specificSettingFragment instanceof SettingBookmarkDialog) {
              ((SettingBookmarkDialog) specificSettingFragment).dismissProgressDialog();
            }
          }
        }
      }
    }
  }

  /**
   * hide keeps the fragment attached and showable, while dismiss removes it.
   */
  private void hideOrDismissDownloadingDialog(boolean hide) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      DownloadingDialog prevDownloadingDialog = (DownloadingDialog) fm
          .findFragmentByTag("downloading_fragment");
      if (prevDownloadingDialog != null) {
        if (hide) {
          prevDownloadingDialog.hide();
        } else {
          prevDownloadingDialog.dismiss();
        }
      }
    }
  }

  private void dismissDialogByTag(FragmentManager fm, String tag) {
    // Looks up the tag in the given manager, not necessarily the activity's own.
    Fragment fragment = fm.findFragmentByTag(tag);
    // Only a DialogFragment is dismissed; anything else under the tag is left in place.
    if (fragment != null && fragment instanceof DialogFragment) {
      DialogFragment dialog = (DialogFragment) fragment;
      dialog.dismiss();
    }
  }

}
