/*
 * Shows a login page in a WebView and drives a progress dialog and error dialogs from the login
 * callbacks. onViewCreated builds a LoginWebViewClient and a LoginWebChromeClient, registers this
 * fragment as their listener and loads the login URL; those clients then call startLogin,
 * endLogin, loginError and onProxyMaintenance. Dialog changes that arrive while the fragment is
 * paused are stored in mIsWaitDialogShow and mIsWaitLoginError and replayed in onResume. Across
 * recreation, onSaveInstanceState saves the WebView state and parks the view in the application
 * cache, and onCreateView and onViewStateRestored reattach it with new clients bound to the new
 * instance.
 */
package jp.co.ixvano.ebook.fragments;

import jp.co.ixvano.ebook.O;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.Locale;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.login.LoginListener;
import jp.co.ixvano.ebook.login.LoginWebChromeClient;
import jp.co.ixvano.ebook.login.LoginWebViewClient;
import jp.co.ixvano.ebook.login.ProxyMaintenanceListener;
import jp.co.ixvano.ebook.api.ApiUrls;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.util.DebugLog;

public class CertificationFragment extends Fragment implements
        DialogInterface.OnCancelListener, ProxyMaintenanceListener, LoginListener, ProgressDialog.ProgressListener {
    private static final String TAG = CertificationFragment.class
            .getSimpleName();
    /**
     * Bundle key that carries mIsWaitDialogShow across recreation, so the new instance can show or
     * hide the progress dialog again.
     */
    private static final String EXTRA_IS_WAIT_DIALOG_SHOW = "is_wait_dialog_show";
    WebView mAuthView;
    /**
     * When true, "?docomoID=1" is appended to the login URL, the three-argument LoginWebViewClient
     * constructor is used, and the flag is passed to the chrome client.
     */
    private boolean mDocomoIdFlg = false;
    /**
     * Wanted state of the progress dialog; it is applied in onResume, and in onViewCreated after
     * recreation.
     */
    private boolean mIsWaitDialogShow = false;
    /**
     * Error code waiting to be shown once resumed; 0 means none, and only one code is kept, the
     * latest.
     */
    private int mIsWaitLoginError = 0;
    /**
     * True from onResume until onPause; the login callbacks use it to choose between changing
     * dialogs now and deferring to onResume.
     */
    private boolean mIsResumed = false;
    /**
     * Delay in milliseconds before CertificationBackRunnable is posted after request code 900
     * returns RESULT_OK.
     */
    private static final int FINISH_DELAY = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when there is no saved state. After recreation the flag comes
        // from the value written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle b = getArguments();
            if (b != null) {
                mDocomoIdFlg = b.getBoolean(ExtraKeys.DOCOMO_ID_FLG);
            }
        } else {
            mDocomoIdFlg = savedInstanceState.getBoolean(ExtraKeys.DOCOMO_ID_FLG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        WebView view;
        // On recreation the WebView parked in the application cache by onSaveInstanceState is
        // reused instead of inflating a new one, so the loaded page carries over. If the cache is
        // empty, a new one is inflated.
        if (savedInstanceState != null
                && ((EbookApplication) getActivity().getApplicationContext()).getCache().getWebView() != null) {
            mIsWaitDialogShow = savedInstanceState.getBoolean(EXTRA_IS_WAIT_DIALOG_SHOW);
            view = ((EbookApplication) getActivity().getApplicationContext()).getCache().getWebView();
            // A view can have only one parent, and the cached WebView may still be attached to the
            // previous activity's hierarchy; returning it while it is still attached would make
            // the framework throw IllegalStateException.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(view);
            }
            // Puts new clients on the reused view so its callbacks reach this fragment instance
            // rather than the one that was destroyed.
            this.restoreWebViewStateInModel(view, savedInstanceState);
            if (view != null && mAuthView == null) {
                mAuthView = view;
            }
            view.getSettings().setUserAgentString(this.getUserAgent());
        } else {
            // Inflated with no parent; the fragment manager attaches the returned view to the
            // container.
            view = (WebView) inflater.inflate(R.layout.simple_webview , null);
            // Wide viewport together with overview mode makes the page start zoomed out to fit the
            // screen width.
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUserAgentString(this.getUserAgent());

        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // portrait
            DebugLog.verbose(TAG  ,"onConfigurationChanged! PORTRAIT");
        }else{
            // landscape
            DebugLog.verbose(TAG  ,"onConfigurationChanged! LANDSCAPE");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation from the cached WebView, which already holds the page, only the dialog
        // state is replayed and the login URL is not loaded again.
        if (savedInstanceState != null && mAuthView != null) {
            if(mIsWaitDialogShow) {
                showWaitDialog();
            } else {
                dismissWaitDialog();
            }
            return ;
        }

        mAuthView = (WebView) view.findViewById(R.id.webview);
        // Clears any back/forward history on the view before the first login page is loaded.
        mAuthView.clearHistory();
        EbookLauncher activity = (EbookLauncher) getActivity();
        O provider = new O();
        final String baseUrl = provider.getFirstString();
        // The callback URL is built the same way in restoreWebViewStateInModel; the two must stay
        // in step, because both sets of clients receive it.
        final String callbackUrl = baseUrl.concat("api/user/loginresult");

        DebugLog.verbose(TAG , "[DEBUG] mDocomoIdFlg : "+mDocomoIdFlg);
        String loginUrl = ApiUrls.buildUrl(activity.getApplicationContext(),R.string.api_user_login);

        LoginWebViewClient cli = null;
        boolean isMobileNetworkAvailable = false;
        if(mDocomoIdFlg){
            cli = new LoginWebViewClient(activity, baseUrl, callbackUrl);

        }else{
            Context context = activity.getApplicationContext();
            // True only on a mobile network with no Wi-Fi hotspot running; the client receives the
            // negation. Example: mobile data with tethering on gives false here, so the client
            // gets true.
            isMobileNetworkAvailable = (EbookUtil.isMobileNetwork(context) && !EbookUtil.isWifiApEnabled(context))?true:false;
            DebugLog.verbose(TAG , "[DEBUG] isMobileNetworkAvailable : "+isMobileNetworkAvailable);
            cli = new LoginWebViewClient(activity, baseUrl, callbackUrl,  !isMobileNetworkAvailable);
        }
        // リスナの設定
        if(cli != null){
            cli.setLoginListener(this);
        }
        // The chrome client gets the URL before the "?docomoID=1" suffix is appended below.
        LoginWebChromeClient chrClient = new LoginWebChromeClient(activity, loginUrl, callbackUrl, mDocomoIdFlg);
        // リスナの設定
        if(chrClient != null){
            chrClient.setProxyListener(this);
        }
        // Both clients are set before loadUrl, so the first page load already reports to this
        // fragment's listeners.
        mAuthView.setWebViewClient(cli);
        mAuthView.setWebChromeClient(chrClient);
        mAuthView.getSettings().setJavaScriptEnabled(true);
        // User Agent追加
        mAuthView.getSettings().setUserAgentString(this.getUserAgent());
        if(mDocomoIdFlg){
            // Example: a login URL U becomes U?docomoID=1 when the flag is set.
            loginUrl = loginUrl + "?docomoID=1";
        }
       mAuthView.loadUrl(loginUrl);

       // Gives the WebView focus so key events reach it and the key listener set below.
       mAuthView.requestFocus(android.view.View.FOCUS_DOWN);

        mAuthView.setOnTouchListener(new CertificationTouchListener(this));

        mAuthView.setOnKeyListener(new CertificationKeyListener(this));

        // モバイル回線のみで接続していない場合はローディングダイアログを表示する
        if (!(cli != null && isMobileNetworkAvailable)) {
            // Only the flag is set; onResume shows the dialog. With mDocomoIdFlg set,
            // isMobileNetworkAvailable stays false, so the dialog is always wanted on that path;
            // otherwise it is skipped only on mobile data without a hotspot.
            mIsWaitDialogShow = true;
        }
    }
    /**
     * ブラウザに渡す情報
     * @return User Agent
     */
    private String getUserAgent(){
        // Shape: " DOCOMO/2.0
        // <model>(dBook;<version>;Android;<release>;<sdk>);locale:...;display:...;buildid:...",
        // with a leading space. It goes to every page the WebView loads, so it names no device id.
        // Any exception yields an empty string.
        String userAgent = "";
        try{
            PackageManager manager = getActivity().getApplicationContext().getPackageManager();
            // Looks up this app's own package by name; if that fails, the catch below returns an
            // empty string.
            PackageInfo info = manager.getPackageInfo(
                    "jp.co.ixvano.ebook", PackageManager.GET_META_DATA);
            String versionName = info.versionName;

            StringBuilder build = new StringBuilder();
            build.append(" DOCOMO/2.0");
            build.append(" " + android.os.Build.MODEL);
            build.append("(");// 山括弧 最初
            build.append("dBook");// ライブラリ名
            build.append(";" + versionName);// dBookバージョン
            build.append(";Android");// OS
            build.append(";" + Build.VERSION.RELEASE);// OSバージョン
            build.append(";" + Build.VERSION.SDK_INT);// API LEVEL
            build.append(")");
            // The default locale's toString form, for example "ja_JP".
            build.append(";locale:" + Locale.getDefault().toString());
            build.append(";display:" + Build.DISPLAY);
            build.append(";buildid:" + Build.ID);

            userAgent = build.toString();
        }catch(Exception e){
            userAgent = "";
        }
        return userAgent;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView. On a fresh start savedInstanceState is null and the method does
        // nothing; after recreation it sets clients again on the cached view, and these replace
        // the ones set in onCreateView.
        this.restoreWebViewStateInModel(((EbookApplication) getActivity().getApplicationContext()).getCache().getWebView(),savedInstanceState);
    }

    @Override
    public void startLogin() {
        // While paused, only the flag is set, so no fragment transaction runs outside the resumed
        // state; onResume shows the dialog.
        if (mIsResumed) {
             showWaitDialog();
        } else {
            pendingWaitDialogShow();
        }
    }

    @Override
    public void endLogin() {
        // Cleared in both branches, so a later onResume dismisses rather than shows the dialog.
        mIsWaitDialogShow = false;
        if (mIsResumed) {
            dismissWaitDialog();
        } else {
            pendingWaitDialogHide();
        }
    }

    @Override
    public void loginError(int errorCode) {
        if (mIsResumed) {
            dismissWaitDialog();
            mIsWaitDialogShow = false;

            // A code of 0 or less only hides the progress dialog, and no error dialog is shown.
            if (errorCode > 0) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager != null) {
                    CustomDialog fragment =
                        EbookUtil.createErrorDialog(getActivity(),
                                errorCode,
                                "certification_fragment",
                                -1,
                                false);

                    // Cancelling the error dialog leads to onCancel, which triggers the activity's
                    // back press.
                    fragment.setOnCancelListener(this, "certification_fragment");
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.add(fragment, "error_dialog");
                    // commitAllowingStateLoss avoids the exception a plain commit throws after the
                    // activity state has been saved.
                    trans.commitAllowingStateLoss();
                }
            }
        } else {
            pendingWaitDialogHide();
            if (errorCode > 0) {
                // A later error overwrites an earlier pending code, so only the newest is shown.
                pendingWaitLoginError(errorCode);
            }
        }
    }

    /**
     * ローディングダイアログ表示保留
     */
    private void pendingWaitDialogShow() {
        this.mIsWaitDialogShow = true;
    }

    /**
     * ローディングダイアログ非表示保留
     */
    private void pendingWaitDialogHide() {
        this.mIsWaitDialogShow = false;
    }

    /**
     * ログイン画面エラー表示保留
     */
    private void pendingWaitLoginError(int errorCode) {
        this.mIsWaitLoginError = errorCode;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so callbacks arriving from here on act on the dialogs
        // immediately.
        mIsResumed = true;
        super.onResume();

        // Replays the dialog state recorded while paused or restored from the bundle.
        if (mIsWaitDialogShow) {
            showWaitDialog();
        } else {
            dismissWaitDialog();
        }

        if (mIsWaitLoginError > 0) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                CustomDialog fragment =
                    EbookUtil.createErrorDialog(getActivity(),
                            mIsWaitLoginError,
                            "certification_fragment",
                            -1,
                            false);

                fragment.setOnCancelListener(this, "certification_fragment");
                FragmentTransaction trans = manager.beginTransaction();
                trans.add(fragment, "error_dialog");
                trans.commitAllowingStateLoss();
                // Reset only after the dialog is queued; if there is no fragment manager, the code
                // stays pending for the next resume.
                mIsWaitLoginError = 0;
            }
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    /**
     * ローディングダイアログ
     * ＜概要＞認証画面表示時、ログイン処理実行時に表示する
     *
     */
    private void showWaitDialog(){
        DebugLog.verbose(TAG , "showWaitDialog");
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ProgressDialog fragment
            = (ProgressDialog) manager.findFragmentByTag("progress_dialog");
        // The tag lookup means repeated calls do not stack a second progress dialog.
        if (fragment == null) {
            fragment = new ProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.in_contact);
            fragment.setArguments(bundle);
            // Registers this fragment so a cancel on the dialog reaches onProgressCancel.
            fragment.setProgressListener(this, "certification_fragment");

            FragmentTransaction trans = manager.beginTransaction();
            trans.add(fragment, "progress_dialog");
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * ローディングダイアログを消す
     */
    private void dismissWaitDialog() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager != null) {
            ProgressDialog fragment = (ProgressDialog) manager.findFragmentByTag("progress_dialog");
            // Does nothing when no progress dialog is currently added.
            if (fragment != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 900:
            if (resultCode == Activity.RESULT_OK) {
                Activity act = getActivity();
                if (act != null) {
                    // Posted on the WebView's handler with FINISH_DELAY (100 ms) instead of
                    // running at once.
                    mAuthView.getHandler().postDelayed(new CertificationBackRunnable(this), FINISH_DELAY);
                } else {
                    DebugLog.verbose(TAG , "[DEBUG] onActivityResult() REQUEST_FINISH_WHEN_ERROR activity is NULL.");
                }
            }
            break;
        }

        // super is called for every request code, including 900.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
          Activity act = getActivity();
            if (act != null) {
               act.onBackPressed();
            }
    }

    /**
     * プログレスダイアログ：中止を選択された場合
     */
    @Override
    public void onProgressCancel(DialogInterface dialog) {
        if (mAuthView != null) {
            // 通信中のリクエストがあれば中止
            mAuthView.stopLoading();
            mAuthView.getSettings().setJavaScriptEnabled(false);
        }
        Activity act = getActivity();
        if (act != null) {
           act.onBackPressed();
        }
    }
    /**
     * プログレスダイアログ：dialog dismiss
     */
    @Override
    public void onProgressDismiss(DialogInterface dialog) {
    }

    @Override
    public void onProxyMaintenance() {
        Activity act = getActivity();
        if (act != null) {
            // Only an EbookLauncher host shows the error; any other activity ignores the callback.
            if (act instanceof EbookLauncher) {
                ((EbookLauncher)act).showErrorDialogSimple(10, true);
            }
        }
    }

    /**
     * 認証要求復帰後のWebviewの設定
     * ライフサイクルの両方のタイミングで通る可能性あり
     */
    private void restoreWebViewStateInModel(WebView webView,
            Bundle savedInstanceState) {
        // Does nothing without both a view and saved state, which means it does nothing on a fresh
        // start.
        if (webView != null && savedInstanceState != null) {
            EbookLauncher activity = (EbookLauncher) getActivity();

            O provider = new O();
            final String baseUrl = provider.getFirstString();
            final String callbackUrl = baseUrl.concat("api/user/loginresult");

            LoginWebViewClient cli = null;
            if(mDocomoIdFlg){
                cli = new LoginWebViewClient(activity, baseUrl, callbackUrl);
            }else{
                // As in onViewCreated, sharing mobile data as a Wi-Fi hotspot does not count.
                boolean isMobileNetworkAvailable = EbookUtil.isMobileNetwork(activity.getApplicationContext())
                        && !EbookUtil.isWifiApEnabled(activity.getApplicationContext());
                DebugLog.verbose(TAG , "[DEBUG] isMobileNetworkAvailable : "+isMobileNetworkAvailable);
                cli = new LoginWebViewClient(activity, baseUrl, callbackUrl,  !isMobileNetworkAvailable);
            }
            // リスナの設定
            if(cli != null){
                cli.setLoginListener(this);
            }
            // The page is already loaded, so this URL, without any "?docomoID=1" suffix, is only
            // passed to the chrome client.
            String loginUrl = ApiUrls.buildUrl(activity.getApplicationContext(),R.string.api_user_login);
            LoginWebChromeClient chrClient = new LoginWebChromeClient(activity, loginUrl, callbackUrl, mDocomoIdFlg);
            // リスナの設定
            if(chrClient != null){
                chrClient.setProxyListener(this);
            }
            webView.setWebChromeClient(chrClient);
                webView.setWebViewClient(cli);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
		// The progress dialog is removed before saving so the fragment manager does not restore
		// it; the flag saved below lets the new instance show it again.
		dismissWaitDialog();
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_WAIT_DIALOG_SHOW,  mIsWaitDialogShow);
        outState.putBoolean(ExtraKeys.DOCOMO_ID_FLG, mDocomoIdFlg);
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        // saveState writes the back/forward list into the bundle, and the same view object is kept
        // in the application cache for onCreateView to reuse.
        webView.saveState(outState);
        ((EbookApplication) getActivity().getApplicationContext()).getCache().setWebView(webView);
    }

}
