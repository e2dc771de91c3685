/*
 * Builds and drives a settings list shown either from the launcher or inside a reader. onCreate
 * reads where the screen was opened from and the content's format and type. buildHeaders then
 * parses the matching setting-headers XML into Header objects, a parallel list of enabled flags
 * and a map of current-value strings. HeaderAdapter renders these shared collections, either in
 * one list in single-pane mode or in a SettingMultiPaneListFragment added to the content area in
 * multi-pane mode. A row click flips a checkable setting directly, moves the host launcher to
 * another screen, or builds dialog extras for showContentFragment, which creates the header's
 * fragment class by name. Checkbox changes pass through checkedChanged and setCheckableValue into
 * the host activity or PreferenceStore, and two dialog results query DownloadService and answer
 * through a local broadcast to the receiver registered in onCreateView.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.TextView;
import android.text.TextUtils;
import android.os.Parcelable;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.telteno.android.bsreaderfors.BSReader;
import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.DownloadServiceApi;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.StyleableAttrs;
import jp.co.ixvano.ebook.ViewerActivity;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.util.XmlSkipper;
import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment.MenuCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment for Open Setting screen
 * 
 */

public class SettingFragment extends Fragment {
    /**
     * Log tag passed to DebugLog in onResume.
     */
    static final String TAG = SettingFragment.class.getSimpleName();

    // content info
    private String mContentTag = "";
    /**
     * Tag and class name of the fragment last passed to showContentFragment; written to the saved
     * state under KEY_TAG and KEY_CLASSNAME.
     */
    private String mContentClassname = "";

    /**
     * Key in a header's extras Bundle for the fragment tag read from attribute 8 of the header
     * XML; handleSinglePaneItemClick passes it as the tag to showContentFragment.
     */
    private static final String FRAGMENT_TAG = "FRAG_TAG";

    /**
     * Key in a header's extras for attribute 9; when true, HeaderAdapter shows a checkbox on that
     * row and reads its state through getCheckableValue.
     */
    private static final String CHECKABLE = "CHECKABLE";

    /** Header id used when none is set. */
    public static final long HEADER_ID_UNDEFINED = -1;

    /** key to hold the tag of the content fragment. */
    private static final String KEY_TAG = "content.fragment.tag";

    /** key to hold class name for content. */
    private static final String KEY_CLASSNAME = "content.fragment.classname";

    /**
     * Values for mFrom, taken from the SETTING_FROM argument; only SETTING_FROM_VIEWER changes
     * which header XML getMenuXmlId picks. SETTING_DEFAULT is also the starting value that
     * onViewCreated compares the host's stored position against.
     */
    public static final int SETTING_DEFAULT = -1;
    public static final int SETTING_FROM_BOOKSHELF = 0;
    public static final int SETTING_FROM_DETAIL = 1;
    public static final int SETTING_FROM_VIEWER = 2;

    /**
     * Saved-state key for mCheckedPosition; onViewCreated reads it back when the host activity
     * reports no current setting.
     */
    private static final String KEY_CHECKED_POSITION = "content.fragment.checked_position";

    /**
     * Single-pane list view from setting_list_content; in single-pane mode updateCurrentSetting
     * scans its visible rows.
     */
    private ListView mList;
    /**
     * Both adapters wrap the same mHeaders list, so buildHeaders refreshes them by rebuilding that
     * list in place and notifying each one; the multi-pane adapter also highlights the checked
     * row.
     */
    HeaderAdapter mAdapter;
    HeaderAdapter mMultiPaneAdapter;
    /**
     * True on screens that are not large; it chooses between the single list and the multi-pane
     * list in onViewCreated, showContentFragment and updateCurrentSetting.
     */
    boolean mSinglePane;

    /**
     * Selected row of the multi-pane list; -1 means none, and onResume re-selects only when the
     * value is 0 or more.
     */
    int mCheckedPosition = -1;
    /**
     * Values of header attribute 0 as compared in loadHeadersFromResource: NONE disables the
     * header, COMIC and NOVEL enable it for one mContentType only, and ALL leaves it enabled.
     */
    private final int CONTENT_TYPE_NONE = -1;
    private final int CONTENT_TYPE_ALL = 0;
    private final int CONTENT_TYPE_COMIC = 1;
    private final int CONTENT_TYPE_NOVEL = 2;
    /**
     * Fragment last recorded by showContentFragment; a different fragment replaces it by removing
     * it in the next transaction.
     */
    private Fragment mContentFragment;
    /**
     * Headers parsed from XML, in document order; mHeadersEnable holds the enabled flag at the
     * same index, and mHeadersCurrentSetting maps a header id, cast to int, to its formatted
     * current value.
     */
    private final ArrayList<Header> mHeaders = new ArrayList<Header>();
    final ArrayList<Boolean> mHeadersEnable = new ArrayList<Boolean>();
    final HashMap<Integer, String> mHeadersCurrentSetting = new HashMap<Integer, String>();
    /**
     * List fragment placed into R.id.setting_content on the first multi-pane selection and reused
     * after that.
     */
    private SettingMultiPaneListFragment mMultiPaneList;
    int mHeaderPaddingSide = -1;
    /**
     * Child fragment manager, so content fragments live inside this fragment and not in the
     * activity's manager.
     */
    private FragmentManager mFragmentManager;
    EbookApplication mApp;

    /**
     * Download service interface; while it is null, onActivityResult binds DownloadService instead
     * of querying it.
     */
    DownloadServiceApi mDownloadService = null;

    /**
     * These values stay as written when no arguments were given; with arguments, a missing key
     * reads as 0 because Bundle getters default to zero.
     */
    private int mFrom = -1;
    private long mContentType = 0L;
    private int mContentFormat = 99;

    /**
     * Local broadcast actions that onActivityResult sends after asking the download service
     * whether it is running; mCheckDownloadReceiver receives them.
     */
    private static final String ACTION_DOWNLOAD_EXIST = "Setting.check_download.exist";
    private static final String ACTION_NO_DOWNLOAD = "Setting.check_download.none";
    private CheckDownloadReceiver mCheckDownloadReceiver;

    /**
     * Set to 0 for request code 109 and to 1 for request code 126, before the service is bound or
     * queried.
     */
    int mLoginMode = 0; // 0: docomo ID setting 1: app data format
    /**
     * Window brightness that onResume derives from the system brightness, as a fraction from 0.1
     * to 1.
     */
    private float original_scale = 0F;

    public SettingFragment() {
    }

    /**
     * Returns the shown state of a checkable header. An id without a preference key gets defValue.
     * For vibration and blink the host activity is asked directly: a SharpXmdfActivity when
     * mContentFormat is 30, a BSReader otherwise. Bold and ruby always ask a SharpXmdfActivity.
     * When the activity is null the switch breaks, and the stored preference is returned instead.
     */
    final boolean getCheckableValue(final long id, final boolean defValue) {
        String key = getCheckablePreferenceKey(id);

        if (key == null || key.length() == 0) {
            return defValue;
        }

        switch ((int) id) {
            case R.id.vibration_setting:
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    if (activity != null) {
                        return activity.isHardwareVib();
                    }
                    break;
                }
                BSReader activity = (BSReader) getActivity();
                if (activity != null) {
                    return activity.getVibrationSetting();
                }
                break;

            case R.id.recent_read_setting:
                return PreferenceStore.getBoolean("setting.recent", true); // unset means on, as its readers take it

            case R.id.bold_setting:
                SharpXmdfActivity acty = (SharpXmdfActivity) getActivity();
                if (acty != null) {
                    return acty.isBoldSetting();
                }
                break;
            case R.id.ruby_setting:
                SharpXmdfActivity acty1 = (SharpXmdfActivity) getActivity();
                if (acty1 != null) {
                    return acty1.isRubySetting();
                }
                break;
            case R.id.blink_setting:
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity1 = (SharpXmdfActivity) getActivity();
                    if (activity1 != null) {
                        return activity1.isBackLightBlinkSetting();
                    }
                    break;
                }
                BSReader activity2 = (BSReader) getActivity();
                if (activity2 != null) {
                    return activity2.getBlinkSetting();
                }
                break;

            case R.id.complete_vibration_setting:
                // Defaults to true when unset, whatever defValue is.
                return PreferenceStore.getBoolean("setting.dl_complete.vibration", true);

            default:
                return PreferenceStore.getBoolean(key, defValue);
        }
        return PreferenceStore.getBoolean(key, defValue);
    }

    /**
     * Maps the six checkable header ids to their PreferenceStore keys; any other id gives null,
     * which makes getCheckableValue fall back to defValue and setCheckableValue return early.
     */
    private String getCheckablePreferenceKey(final long id) {
        String key = null;
        if (id == R.id.vibration_setting) {
            key = "setting.vibration";
        } else if (id == R.id.blink_setting) {
            key = "setting.blink";
        } else if (id == R.id.recent_read_setting) {
            key = "setting.recent";
        } else if (id == R.id.complete_vibration_setting) {
            key = "setting.dl_complete.vibration";
        } else if (id == R.id.bold_setting) {
            key = "setting.bold";
        } else if (id == R.id.ruby_setting) {
            key = "setting.ruby";
        }
        return key;
    }

    /**
     * Applies a checkbox change that checkedChanged has already inverted for every id except bold
     * and ruby. Vibration and blink go to the host activity; on the SharpXmdfActivity path this
     * happens only when mContentType is 10, and the flag is inverted once more. Bold and ruby
     * reach a SharpXmdfActivity only when mContentType is 11. The remaining keyed ids are stored
     * in PreferenceStore.
     */
    private void setCheckableValue(final long id, final boolean checked) {
        String key = getCheckablePreferenceKey(id);

        if (key == null || key.length() == 0) {
            return;
        }

        switch ((int) id) {
            case R.id.vibration_setting:
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    if (activity != null && this.mContentType == 10L) {
                        activity.setHardwareVib(reverseCheckFlg(checked));
                    }
                } else {
                    BSReader activity = (BSReader) getActivity();
                    if (activity != null) {
                        activity.enableVibration(checked);
                    }
                }
                break;
            case R.id.bold_setting:
                SharpXmdfActivity actBold = (SharpXmdfActivity) getActivity();
                if (actBold != null && this.mContentType == 11L) {
                    actBold.setBoldSetting(checked);
                }
                break;
            case R.id.ruby_setting:
                SharpXmdfActivity actRuby = (SharpXmdfActivity) getActivity();
                if (actRuby != null && this.mContentType == 11L) {
                    actRuby.setRubySetting(checked);
                }
                break;
            case R.id.blink_setting:
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    if (activity != null && this.mContentType == 10L) {
                        activity.setBackLightBlinkSetting(reverseCheckFlg(checked));
                    }
                } else {
                    BSReader activity = (BSReader) getActivity();
                    if (activity != null) {
                        activity.enableBlink(checked);
                    }
                }
                break;
            default:
                // Inverts again, so the stored value equals the checkbox state. For example,
                // checking complete_vibration_setting arrives here as false and stores true, which
                // getCheckableValue then shows as checked.
                PreferenceStore.putBoolean(key, reverseCheckFlg(checked));
                break;
        }
    }

    private boolean reverseCheckFlg(boolean checked) {
        return !checked;
    }

    /**
     * Rebuilds the three shared header collections from the XML chosen by getMenuXmlId, recomputes
     * the current-value strings and redraws both adapters. It runs in onCreate and again in every
     * onResume, so summary text follows system settings that changed while the screen was away.
     */
    private void buildHeaders() {
        int headersId = getMenuXmlId();

        // Clearing all three first keeps mHeaders and mHeadersEnable the same length and aligned
        // by index, which HeaderAdapter.isEnabled relies on.
        mHeaders.clear();
        mHeadersEnable.clear();
        mHeadersCurrentSetting.clear();
        loadHeadersFromResource(headersId, mHeaders, mHeadersEnable);
        updateHeaderCurrentSetting(mHeaders, mHeadersCurrentSetting);
        if (mAdapter instanceof BaseAdapter) {
            ((BaseAdapter) mAdapter).notifyDataSetChanged();
        }
        if (mMultiPaneAdapter != null && mMultiPaneAdapter instanceof BaseAdapter) {
            ((BaseAdapter) mMultiPaneAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Reads the opening arguments, creates the adapters over mHeaders and fills them. The
     * arguments must be read before buildHeaders, because the menu XML and header filtering depend
     * on mFrom, mContentType and mContentFormat.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (EbookApplication) getActivity().getApplication();
        mFragmentManager = getChildFragmentManager();

        final Bundle args = getArguments();
        if (args != null) {
            mFrom = args.getInt(ExtraKeys.SETTING_FROM);
            mContentType = args.getLong(ExtraKeys.BOOK_TYPE);
            mContentFormat = args.getInt(ExtraKeys.CONTENT_FORMAT);
        }


        mAdapter = new HeaderAdapter(this, getActivity(), mHeaders);
        // mSinglePane has not been set yet at this point, so this branch runs on every creation.
        if (!mSinglePane) {
            mMultiPaneAdapter = new HeaderAdapter(this, getActivity(), mHeaders);
            mMultiPaneAdapter.setMultiPane(true);
        }
        buildHeaders();
    }

    /**
     * Picks the header XML. Outside the viewer it is always menu_setting_headers. Inside it,
     * mContentFormat 11, 30, 40 and 21 each have their own file, and any other format, including
     * the default 99, uses viewer_setting_headers_others.
     */
    private int getMenuXmlId() {
        int headersId;
        if (mFrom == SETTING_FROM_VIEWER) {
            switch (mContentFormat) {
                case 11:
                    headersId = R.xml.viewer_setting_headers_epub;
                    break;
                case 30:
                    headersId = R.xml.viewer_setting_headers_xmdf;
                    break;
                case 40:
                    headersId = R.xml.viewer_setting_headers_bs_koma;
                    break;
                case 21:
                    headersId = R.xml.viewer_setting_headers_hbc;
                    break;
                default:
                    headersId = R.xml.viewer_setting_headers_others;
                    break;
            }
        } else {
            headersId = R.xml.menu_setting_headers;
        }
        return headersId;
    }

    /**
     * Registers the download-check receiver for both local actions, inflates the list layout, and
     * binds the single-pane adapter and click listener. onDestroyView unregisters the receiver, so
     * each view creation registers a fresh instance.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_EXIST);
        filter.addAction(ACTION_NO_DOWNLOAD);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mCheckDownloadReceiver = new CheckDownloadReceiver(this), filter);

        // Suppress the warning at inflating the view with null as parent
        final View view = inflater.inflate(R.layout.setting_list_content, null);
        mList = (ListView) view.findViewById(android.R.id.list);
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(mSettingListener);

        }

        // Set after the list is bound; onViewCreated and later calls see this value.
        mSinglePane = !EbookApplication.isLargeScreen();
        return view;
    }

    /**
     * When the host is exactly EBookNormalLauncher or EbookLauncher, puts the launcher's action
     * bar into mode 4; getClass equality means subclasses are not matched. In multi-pane mode it
     * then chooses the row to select: the host's stored position when it is 0 or more, otherwise
     * the saved position, otherwise 0.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activi = getActivity();



        if (activi.getClass().equals(EBookNormalLauncher.class)) {
            EBookNormalLauncher activity = (EBookNormalLauncher) activi;
            activity.getLauncherActionBar().setMode(4);

        } else if (activi.getClass().equals(EbookLauncher.class)) {
            EbookLauncher activity = (EbookLauncher) activi;
            activity.getLauncherActionBar().setMode(4);

        }



        if (!mSinglePane) {

            mCheckedPosition = 0; // The first item is highlighted by default

            int checkedPosition = SETTING_DEFAULT;
            if (activi instanceof SettingCallback) {
                checkedPosition = ((SettingCallback) activi).getCurrentSetting();
            }
            if (checkedPosition >= 0) {
                mCheckedPosition = checkedPosition;
            } else {
                // Bundle.getInt gives 0 when the key is absent, so a state saved without it
                // selects the first row.
                if (savedInstanceState != null) {
                    mCheckedPosition = savedInstanceState.getInt(KEY_CHECKED_POSITION);
                }
            }
        }
    }

    /**
     * Rebuilds the headers, sets the window brightness from the system value, then re-selects the
     * multi-pane row. Any exception in the brightness step, including a missing setting, is logged
     * and the resume goes on.
     */
    @Override
    public void onResume() {
        DebugLog.verbose(TAG, "[DEBUG2] onResume()");
        buildHeaders();


            try {
                // SCREEN_BRIGHTNESS (0-255) is divided by 255 and held at no less than 0.1. For
                // example, a reading of 20 gives 0.08, which is raised to 0.1, and 204 gives 0.8.
                mBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                original_scale = (float) (mBrightness / 255.0);
                if (original_scale < 0.1f) {
                    original_scale = 0.1f;
                }
                WindowManager.LayoutParams layout = this.getActivity().getWindow().getAttributes();
                // Only a window that already overrides brightness gets the value derived from the
                // system; a window left at BRIGHTNESS_OVERRIDE_NONE keeps following the system.
                if (layout.screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    layout.screenBrightness = original_scale;
                }
                this.getActivity().getWindow().setAttributes(layout);
            } catch (Exception e) {
                DebugLog.debug(TAG, "[DEBUG5] onResume Exception:" + e.toString());
                Logger.logException(e);
            }

        super.onResume();
        // Only multi-pane mode sets mCheckedPosition to 0 or more, so a single-pane resume skips
        // this.
        if (mCheckedPosition >= 0) {
            handleMultiPaneItemClick(mCheckedPosition);
        }
    }

    /**
     * On large screens, resets the margins of the activity's header pane and content pane from
     * dimension resources and sets both widths to 0. Each pane is skipped when it is not found,
     * and other screens are left as they are.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int margin = 0;
        if (EbookApplication.isLargeScreen()) {
            Resources res = getResources();
            LinearLayout leftLayout = (LinearLayout) getActivity().findViewById(R.id.setting_multipane_header);
            if (leftLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
                margin = res.getDimensionPixelSize(R.dimen.setting_screen_side_margin_negative);
                lp.rightMargin = margin;
                lp.leftMargin = res.getDimensionPixelSize(R.dimen.setting_screen_side_margin);
                lp.width = 0;
            }

            FrameLayout rightLayout = (FrameLayout) getActivity().findViewById(R.id.setting_content);
            if (rightLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();

                margin = res.getDimensionPixelSize(R.dimen.setting_screen_side_margin);
                lp.rightMargin = margin;
                lp.width = 0;
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView, which pairs the registration with the
     * view lifecycle.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mCheckDownloadReceiver);
        mCheckDownloadReceiver = null;

        super.onDestroyView();
    }



    /**
     * Handles request codes 109 and 126, set by the two confirmation dialogs built in
     * handleSinglePaneItemClick; the two cases differ only in mLoginMode. When offline, the host
     * launcher shows error dialog 7 and nothing else happens. When the first inner button was
     * pressed, the download service is bound if it is not yet known, or asked whether it is
     * running, and the answer goes out as a local broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 109:
                if (resultCode == Activity.RESULT_OK) {
                    EbookLauncher launcher = null;
                    final FragmentActivity activity = getActivity();
                    boolean isWifi = EbookUtil.isOnline(activity);
                    if(!isWifi){
                        if(activity instanceof EBookNormalLauncher){
                            ((EBookNormalLauncher)activity).showErrorDialogSimple(7, false);
                        } else if(activity instanceof EbookLauncher){
                            ((EbookLauncher)activity).showErrorDialogSimple(7, false);
                        }
                        break;
                    }
                    if (data.getExtras().getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON) == R.id.custom_dialog_inner_button1) {
                        mLoginMode = 0;
                        // The host is cast to EbookLauncher to bind the service; the result of the
                        // binding arrives through mDownloadServiceConn.
                        launcher = (EbookLauncher) this.getActivity();

                        if (mDownloadService == null) {
                            launcher.bindService(new Intent(launcher, DownloadService.class),
                                    mDownloadServiceConn, Context.BIND_AUTO_CREATE);
                        } else {
                            try {
                                Intent intent = new Intent();
                                if (mDownloadService.isRunning()) {
                                    intent.setAction(ACTION_DOWNLOAD_EXIST);
                                } else {
                                    intent.setAction(ACTION_NO_DOWNLOAD);
                                }
                                // Sent through LocalBroadcastManager, so only receivers in this
                                // process, such as mCheckDownloadReceiver, get it.
                                LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
                break;

            case 126:

                if (resultCode == Activity.RESULT_OK) {
                    EbookLauncher launcher = null;
                    final FragmentActivity activity = getActivity();
                    boolean isWifi = EbookUtil.isOnline(activity);
                    if(!isWifi){
                        if(activity instanceof EBookNormalLauncher){
                            ((EBookNormalLauncher)activity).showErrorDialogSimple(7, false);
                        } else if(activity instanceof EbookLauncher){
                            ((EbookLauncher)activity).showErrorDialogSimple(7, false);
                        }
                        break;
                    }
                    if (data.getExtras().getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON) == R.id.custom_dialog_inner_button1) {
                        // Same flow as request 109, except that mLoginMode is 1.
                        mLoginMode = 1;
                        launcher = (EbookLauncher) this.getActivity();

                        if (mDownloadService == null) {
                            launcher.bindService(new Intent(launcher, DownloadService.class),
                                    mDownloadServiceConn, Context.BIND_AUTO_CREATE);
                        } else {
                            try {
                                Intent intent = new Intent();
                                if (mDownloadService.isRunning()) {
                                    intent.setAction(ACTION_DOWNLOAD_EXIST);
                                } else {
                                    intent.setAction(ACTION_NO_DOWNLOAD);
                                }
                                LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Finds the child fragment with this tag, or creates one from the class name by reflection; a
     * failed creation is logged and leaves no fragment. A created DialogFragment is shown under
     * the tag. The previously recorded content fragment is removed when it differs, and the
     * transaction is committed only in multi-pane mode. The tag and class name are remembered for
     * onSaveInstanceState.
     */
    private void showContentFragment(final String tag, final String classname, final Bundle args) {
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f == null) {
            // The class needs a public no-argument constructor and must extend the support
            // Fragment; otherwise one of the caught exceptions is logged.
            try {
                f = Class.forName(classname).asSubclass(Fragment.class).newInstance();
            } catch(final ClassNotFoundException e) {
                Logger.logException(e);
            } catch(final java.lang.InstantiationException e) {
                Logger.logException(e);
            } catch(final IllegalAccessException e) {
                Logger.logException(e);
            } catch(final ClassCastException e) {
                Logger.logException(e);
            }
            if (f != null) {
                f.setArguments(args);
                // DialogFragment.show commits its own transaction, so the dialog appears even when
                // ft below is not committed.
                if (f instanceof DialogFragment) {
                    ((DialogFragment) f).show(mFragmentManager, tag);
                }
            }
        }
        // A fragment found by tag that equals the current one is kept; when creation failed, f is
        // null and mContentFragment becomes null.
        if (mContentFragment != null && !mContentFragment.equals(f)) {
            ft.remove(mContentFragment);
        }
        mContentFragment = f;
        if (!mSinglePane) {
            ft.commit();
        }

        mContentTag = tag;
        mContentClassname = classname;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TAG, mContentTag);
        outState.putString(KEY_CLASSNAME, mContentClassname);
        outState.putInt(KEY_CHECKED_POSITION, mCheckedPosition);
    }

    /**
     * Handles a single-pane row click by header id. Checkable rows are flipped at once and return.
     * The push-notification and app-info rows ask the host to change screen and return. The other
     * known rows fill extras for a custom dialog (title, message, item array, current selection,
     * request code, cancel button), which showContentFragment opens with the header's fragment
     * class. Any exception, such as a header without extras or a host of another activity class,
     * is logged and the click is dropped.
     */
    final void handleSinglePaneItemClick(Header header, View view, int position) {
        Bundle extras;
        String tag;
        View check;
        try {
            // header.extras exists only when the XML supplied attribute 8, attribute 9 or an extra
            // element, so a header without any of these throws here and is caught below.
            tag = header.extras.getString(FRAGMENT_TAG);
            extras = new Bundle();
            // The row's checkbox, which the checkable branches toggle directly; toggling notifies
            // mCheckedChangeListener, attached in HeaderAdapter.getView, which stores the change
            // through checkedChanged.
            check = view.findViewById(R.id.setting_checkbox);

            int viewId = (int) header.id;
            final FragmentActivity activi = getActivity();
            if (viewId == R.id.content_save_folder_setting) {
                final String[] savefolder = getResources().getStringArray(R.array.setting_save_folder_items);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.save_folder_setting);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_download_save_folder_message);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.setting_save_folder_items);
                if (savefolder != null) {
                    int selection = PreferenceStore.getInt("setting.storage", 1);
                    boolean askflag = PreferenceStore.getBoolean("setting.ask.storage", true);
                    // When the ask flag is set, item 0 is preselected; otherwise the stored index
                    // is used, with 1 as its default. Example: ask flag false and a stored index
                    // of 2 gives selection 2.
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, askflag ? 0 : selection);
                }
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 11002);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.check_detail);
                extras.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil.getDeviceListUri(getActivity()).toString());
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
            } else if (viewId == R.id.backlight_setting) {
                final String[] backlights = getResources().getStringArray(R.array.setting_backlight_items);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_screen_backlight);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_screen_backlight_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.setting_backlight_items);
                if (backlights != null) {
                    // Falls back to the first timeout when the system value is missing; getTimeIdx
                    // returns -1 when the value matches no entry.
                    long current = AppConstants.TIMEOUTS_MS[0];
                    try {
                        current = Settings.System.getLong(getActivity().getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT);
                    } catch(Settings.SettingNotFoundException e) {
                        Logger.logException(e);
                    }
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, getTimeIdx(current));
                }
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 11001);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
            } else if (viewId == R.id.blink_setting) {
                // The activity setting flips only for mContentFormat 30 with mContentType 10; in
                // every case the checkbox is toggled, which also runs its change listener.
                if (this.mContentFormat == 30 && this.mContentType == 10L) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    activity.setBackLightBlinkSetting(activity.isBackLightBlinkSetting() ? false : true);
                    if (check instanceof CompoundButton) {
                        ((CompoundButton) check).toggle();
                    }
                 } else if (check instanceof CompoundButton) {
                    ((CompoundButton) check).toggle();
                }
                return;
            } else if (viewId == R.id.recent_read_setting) {
                if (this.mContentFormat == 30 && this.mContentType == 10L) {
                    if (check instanceof CompoundButton) {
                        ((CompoundButton) check).toggle();
                    }
                 } else if (check instanceof CompoundButton) {
                    ((CompoundButton) check).toggle();
                }
                return;
            } else if (viewId == R.id.vibration_setting) {
                // For format 30 with type 10 the activity value is flipped and the box toggled;
                // format 40 only toggles the box; other formats do nothing before the return.
                if (this.mContentFormat == 30 && this.mContentType == 10L) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    activity.setHardwareVib(activity.isHardwareVib() ? false : true);
                    if (check instanceof CompoundButton) {
                        ((CompoundButton) check).toggle();
                    }
                } else if(this.mContentFormat == 40){
                    if (check instanceof CompoundButton){
                        ((CompoundButton) check).toggle();
                    }
                }
                return;

            } else if (viewId == R.id.complete_vibration_setting) {
                // Unlike the other checkable rows, this one does not return, so it goes on to
                // showContentFragment with empty extras.
                if (check instanceof CompoundButton) {
                    ((CompoundButton) check).toggle();
                }
            } else if (viewId == R.id.comicflow_size_setting) {
                // Expects a SharpXmdfActivity host; the preselected item is its comic magnify
                // index.
                SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                final String[] comicflowSize = getResources().getStringArray(R.array.comicflow_size_ratio);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_contents_comicflow_size);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_contents_comicflow_size_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.comicflow_size_ratio);
                if (comicflowSize != null) {
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, activity.getComicMagnify());
                }
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 10004);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);

            }  else if (viewId == R.id.rotate_setting) {
                final String[] autoRotates = getResources().getStringArray(R.array.setting_auto_rotate_items);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_screen_rotate);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_screen_rotate_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2, R.string.setting_rotate_content);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.setting_auto_rotate_items);
                if (autoRotates != null) {
                    // Auto-rotate on preselects item 0 and off preselects item 1, the same indices
                    // updateRotateSetting reads.
                    Boolean autoRotate = PreferenceStore.resolveAutoRotate(true);
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, autoRotate ? 0 : 1);
                }
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 11000);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, R.string.check_available_devices);
                extras.putString(ExtraKeys.CUSTOM_DIALOG_LINK_URI, EbookUtil.getDeviceListUri(getActivity()).toString());
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);

            } else if (viewId == R.id.writing_direction_setting) {
                // Read from SharpXmdfActivity for format 30 and from ViewerActivity otherwise.
                int writing_direction_setting = 0;
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    writing_direction_setting = activity.getWritingDirection();
                } else {
                    ViewerActivity activity = (ViewerActivity) getActivity();
                    writing_direction_setting = activity.getWritingDirection();
                }

                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_contents_writing_direction);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_contents_writing_direction_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.writing_direction);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, writing_direction_setting);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 10002);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);

            } else if (viewId == R.id.sound_setting) {
                // Setting for sound content
                BSReader activity = (BSReader) getActivity();
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_contents_sound);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_contents_sound_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.on_off);
                // Sound on preselects item 0, off preselects item 1.
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, activity.getSoundSetting() == true ? 0 : 1);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 10001);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);

            } else if (viewId == R.id.font_setting) {
                int font_setting = 0;
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_contents_font);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_font_message);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 10003);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);

                // Format 30 uses the sharp_xmdf_font_setting item array and other formats use
                // font_setting, each with the host's current font index.
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    font_setting = activity.getFont();
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.sharp_xmdf_font_setting);
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, font_setting);
                } else {
                    ViewerActivity activity = (ViewerActivity) getActivity();
                    font_setting = activity.getFontSetting();
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.font_setting);
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, font_setting);
                }

            } else if (viewId == R.id.text_size_setting) {
                // Setting for text size setting
                final String[] textsize = getResources().getStringArray(R.array.textsize);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_contents_text_size);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_contents_text_size_desc);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.textsize);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 10000);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
                // The host computes the selection index from the number of text-size items and a
                // fixed page value of 2.
                if (this.mContentFormat == 30) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    int page = 2;
                    if (textsize != null) {
                        extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, activity.getCharSizeIndex(textsize.length, page));
                   }
                } else {
                    int page = 2;
                    ViewerActivity activity = (ViewerActivity) getActivity();
                    if (textsize != null) {
                        extras.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION,
                                activity.adjustPageForFontSize(textsize.length, page));
                    }
                }
                if (textsize != null) {
                    extras.putInt(ExtraKeys.CUSTOM_DIALOG_SPECIAL, 2);
                }
            } else if (viewId == R.id.bold_setting) {
                // Bold and ruby change only for format 30 with mContentType 11; otherwise the
                // click does nothing.
                if (this.mContentFormat == 30 && this.mContentType == 11L) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    activity.setBoldSetting(activity.isBoldSetting() ? false : true);
                    if (check instanceof CompoundButton) {
                        ((CompoundButton) check).toggle();
                    }
                }
                return;
            } else if (viewId == R.id.ruby_setting) {
                if (this.mContentFormat == 30 && this.mContentType == 11L) {
                    SharpXmdfActivity activity = (SharpXmdfActivity) getActivity();
                    activity.setRubySetting(activity.isRubySetting() ? false : true);
                    if (check instanceof CompoundButton) {
                        ((CompoundButton) check).toggle();
                    }
                }
                return;
            } else if (viewId == R.id.push_notification_setting) {
                // Exact-class checks, so a subclass host ignores this row.
                if (activi.getClass().equals(EBookNormalLauncher.class)) {
                    ((EBookNormalLauncher)activi).changeState(LauncherScreen.SETTING_PUSH, null);
                } else if (activi.getClass().equals(EbookLauncher.class)) {
                    ((EbookLauncher) activi).changeState(LauncherScreen.SETTING_PUSH, null);
                }

                return;
            } else if (viewId == R.id.application_info_setting) {

                if (activi.getClass().equals(EBookNormalLauncher.class)) {
                    ((EBookNormalLauncher)activi).changeState(LauncherScreen.APPINFO, null);
                } else if (activi.getClass().equals(EbookLauncher.class)) {
                    ((EbookLauncher) activi).changeState(LauncherScreen.APPINFO, null);
                } else if(activi instanceof MenuCallback){
                    // Inside a viewer, a host that implements MenuCallback switches to the
                    // viewer's app-info state.
                    MenuCallback activity = (MenuCallback) activi;
                    activity.changeViewerState("VIEWER_APPINFO", null);
                }
                return;

            } else if (viewId == R.id.appdata_format) {
                // This dialog and the next one both carry an inner button and this fragment's tag.
                // Request code 126 here and 109 below are the codes onActivityResult handles;
                // there, the first inner button goes on to the download-service check.
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_appdata_format);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_header_category_appdata_format_content);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.setting_header_category_appdata_format);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 126);
                extras.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, this.getTag());

            } else if (viewId == R.id.docomo_id_setting) {
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.setting_header_category_share_docomo_id);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.setting_docomo_id_content);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.setting_header_category_share_docomo_id);
                extras.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 109);
                extras.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, this.getTag());
            }

            // Reached by the dialog rows and by complete_vibration_setting; header.fragment is the
            // class name from attribute 7.
            showContentFragment(tag, header.fragment, extras);

        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passed to bindService in onActivityResult.
     */
    private ServiceConnection mDownloadServiceConn = new DownloadServiceConnection(this);

    /**
     * Attached to the single-pane list in onCreateView.
     */
    private AdapterView.OnItemClickListener mSettingListener = new SettingItemClickListener(this);

    /**
     * Attached to the multi-pane list fragment when handleMultiPaneItemClick first creates it.
     */
    private AdapterView.OnItemClickListener mMultiPaneListener = new SettingMultiPaneItemClickListener(this);

    /**
     * Selects a row in multi-pane mode. The first call adds a SettingMultiPaneListFragment showing
     * mMultiPaneAdapter into R.id.setting_content; later calls only redraw it. The list's title is
     * set from the selected header, and the position is cached and passed to a host that
     * implements SettingCallback. The position must index mHeaders, because the title comes from
     * mAdapter.getItem.
     */
    final void handleMultiPaneItemClick(int position) {
        mMultiPaneAdapter.setCheckedPosition(position);
        if (mMultiPaneList == null) {
            final FragmentManager fm = getChildFragmentManager();
            if (fm == null) {
                return;
            }
            mMultiPaneList = new SettingMultiPaneListFragment();
            mMultiPaneList.setOnItemClickListener(mMultiPaneListener);
            mMultiPaneList.setListAdapter(mMultiPaneAdapter);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.setting_content, mMultiPaneList);
            ft.commit();
        } else {
            mMultiPaneAdapter.notifyDataSetChanged();
        }

        if (mMultiPaneList != null) {
            // mAdapter and mMultiPaneAdapter share mHeaders, so both give the same header at this
            // position.
            mMultiPaneList.setHeaderTitle(((Header) mAdapter.getItem(position)).title.toString());
        }

        mCheckedPosition = position; // Cached so the selection survives a screen rotation
        mAdapter.notifyDataSetChanged();
        final FragmentActivity activity = getActivity();
        if (activity instanceof SettingCallback) {
            ((SettingCallback) activity).setCurrentSetting(mCheckedPosition);
        }
    }
    /**
     * System SCREEN_BRIGHTNESS as last read by onResume, on its 0 to 255 scale.
     */
    private int mBrightness;

    /**
     * HeaderAdapter.getView sets this on the checkbox of every checkable row.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new SettingCheckedChangeListener(this);

    final void checkedChanged(long id, boolean checked) {
        // Bold and ruby pass through unchanged; for every other id the flag is inverted here and
        // inverted back where it is stored. For example, unchecking vibration for a format-30
        // type-10 book calls setCheckableValue with true and then setHardwareVib(false).
        if (id == R.id.bold_setting || id == R.id.ruby_setting) {
            setCheckableValue(id, checked);
        } else {
            // The other checkable settings are stored inverted
            if (checked) {
                setCheckableValue(id, false);
            } else {
                setCheckableValue(id, true);
            }
        }
    }

    /**
     * Refreshes the current-value text of the brightness, backlight or rotate header after its
     * setting changed. Only rows now on screen are searched, by their holder id; when that
     * header's row is not visible, nothing is recomputed until the next buildHeaders. Single-pane
     * mode searches mList, and multi-pane mode searches the list of mMultiPaneList.
     */
    public void updateCurrentSetting(final int id) {
        HeaderAdapter.HeaderViewHolder viewHolder = null;
        Resources res = null;
        View view = null;
        ListView list = null;
        // Nothing happens before onCreateView has found the list.
        if (mList != null) {
            res = getResources();
            if (mSinglePane) {
                final int count = mList.getChildCount();
                for (int idx = 0; idx < count; ++idx) {
                    view = mList.getChildAt(idx);
                    if (view != null) {
                        viewHolder = ((HeaderAdapter.HeaderViewHolder) view.getTag());
                        if (viewHolder.id == id) {
                            switch (id) {
                            case R.id.brightness_setting:
                                updateBrightnessSetting(res, mHeadersCurrentSetting);
                                mAdapter.notifyDataSetChanged();
                                break;

                            case R.id.backlight_setting:
                                updateBacklightSetting(res, mHeadersCurrentSetting);
                                mAdapter.notifyDataSetChanged();
                                break;

                            case R.id.rotate_setting:
                                updateRotateSetting(res, mHeadersCurrentSetting);
                                mAdapter.notifyDataSetChanged();
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
            } else {
                // Expects handleMultiPaneItemClick to have created the multi-pane list already.
                list = mMultiPaneList.getListView();
                if (list != null) {
                    final int count = list.getChildCount();
                    for (int idx = 0; idx < count; ++idx) {
                        view = list.getChildAt(idx);
                        if (view != null) {
                            viewHolder = ((HeaderAdapter.HeaderViewHolder) view.getTag());
                            if (viewHolder.id == id) {
                                switch (id) {
                                case R.id.brightness_setting:
                                    updateBrightnessSetting(res, mHeadersCurrentSetting);
                                    mMultiPaneAdapter.notifyDataSetChanged();
                                    break;

                                case R.id.backlight_setting:
                                    updateBacklightSetting(res, mHeadersCurrentSetting);
                                    mMultiPaneAdapter.notifyDataSetChanged();
                                    break;

                                case R.id.rotate_setting:
                                    updateRotateSetting(res, mHeadersCurrentSetting);
                                    mMultiPaneAdapter.notifyDataSetChanged();
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search for an exact match in AppConstants.TIMEOUTS_MS. The index also selects the
     * item in setting_backlight_items, so both arrays must be in the same order. Returns -1 when
     * no entry matches.
     */
    private int getTimeIdx(final long millis) {
        final long[] TIMEOUTS_MS = AppConstants.TIMEOUTS_MS;
        for (int i = 0; i < TIMEOUTS_MS.length; i++) {
            if (millis == TIMEOUTS_MS[i]) {
                return i;
            }
        }
        return -1;
    }

    private void updateRotateSetting(final Resources res, final HashMap<Integer, String> headersCurrentSetting) {
        final Boolean autoRotate = PreferenceStore.resolveAutoRotate(true);
        final String[] autoRotateItems = res.getStringArray(R.array.setting_auto_rotate_items);
        // Stores current_setting formatted with item 0 when auto-rotate resolves to true,
        // otherwise with item 1.
        headersCurrentSetting.put(R.id.rotate_setting, String.format(res.getString(R.string.current_setting), autoRotateItems[autoRotate ? 0 : 1]));
    }

    /**
     * Formats the screen-off timeout as its backlight item. A timeout that is not in TIMEOUTS_MS
     * leaves the map without a backlight entry, so the row shows its XML summary instead. A
     * missing system setting is logged.
     */
    private void updateBacklightSetting(final Resources res, final HashMap<Integer, String> headersCurrentSetting) {
        try {
            long currentTimeOut = AppConstants.TIMEOUTS_MS[0];
            currentTimeOut = Settings.System.getLong(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            int timoutIdx = getTimeIdx(currentTimeOut);
            if (timoutIdx >= 0) {
                final String[] backlightItems = getResources().getStringArray(R.array.setting_backlight_items);
                headersCurrentSetting.put(R.id.backlight_setting, String.format(res.getString(R.string.current_setting), backlightItems[timoutIdx]));

            }
        } catch(Settings.SettingNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a text such as 50% followed by the auto-brightness on or off string. Example:
     * SCREEN_BRIGHTNESS 128 gives 128 / 255 * 100 = 50.2, truncated to 50; 255 gives 100; 0 or
     * less gives 0. Automatic mode picks on_off item 0 and manual mode item 1.
     */
    private void updateBrightnessSetting(final Resources res, final HashMap<Integer, String> headersCurrentSetting) {
        ContentResolver cr = getActivity().getContentResolver();
        try {
            int brightness_mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
            int brightnessIdx = (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? 0 : 1;
            int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            if (brightness > 0) {
                brightness = (int) (brightness / 255.0f * 100);
            } else {
                brightness = 0;
            }
            String brightnessStatus = new String(Integer.toString(brightness) + "%");
            String autoBrightnessStatus = String.format(res.getString(R.string.setting_brightness_auto), res.getStringArray(R.array.on_off)[brightnessIdx]);
            brightnessStatus = brightnessStatus + autoBrightnessStatus;
            headersCurrentSetting.put(R.id.brightness_setting, String.format(res.getString(R.string.current_setting), brightnessStatus));
        } catch(Settings.SettingNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * Computes current values only for the brightness, backlight and rotate headers present in the
     * list; other headers keep their XML summary.
     */
    private void updateHeaderCurrentSetting(final List<Header> headers, final HashMap<Integer, String> headersCurrentSetting) {
        final Resources res = getResources();
        for (final Header header : headers) {
            switch ((int) header.id) {
            case R.id.brightness_setting:
                updateBrightnessSetting(res, headersCurrentSetting);
                break;

            case R.id.backlight_setting:
                updateBacklightSetting(res, headersCurrentSetting);
                break;

            case R.id.rotate_setting:
                updateRotateSetting(res, headersCurrentSetting);
                break;

            default:
                break;
            }
        }
    }

    // 設定の項目を解析するもの
    private void loadHeadersFromResource(final int resid, final List<Header> target, final List<Boolean> checkTarget) {
        // Parses a setting-headers XML resource into target and adds the matching enabled flag to
        // checkTarget for each header added. Headers whose attribute 10 is false are left out;
        // every other header is added, and type filtering only disables it. Parse and IO errors
        // are logged and rethrown as RuntimeException, and the parser is closed in finally.
        XmlResourceParser parser = null;

        try {
            parser = getResources().getXml(resid);
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Advances past the prolog to the first start tag; that root element must be
            // setting-headers.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && type != XmlPullParser.START_TAG) {
                // Skip to the root element
            }

            String nodeName = parser.getName();
            if (!"setting-headers".equals(nodeName)) {
                throw new RuntimeException(
                        "XML document must start with <setting-headers> tag; found"
                                + nodeName + " at " + parser.getPositionDescription());
            }

            Bundle curBundle = null;
            // Only children of the root are visited: the loop ends at the root's end tag, and
            // nested elements are consumed by the inner loop or by XmlSkipper.
            final int outerDepth = parser.getDepth();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }

                nodeName = parser.getName();
                if ("header".equals(nodeName)) {
                    Header header = new Header();

                    // Attribute indices into StyleableAttrs.SettingHeader as used below: 0 content
                    // type, 1 id, 2 title, 3 summary, 4 and 5 bread-crumb titles, 6 icon, 7
                    // fragment class, 8 fragment tag, 9 checkable, 10 whether to include the
                    // header.
                    TypedArray sa = getResources().obtainAttributes(attrs, StyleableAttrs.SettingHeader);
                    // header判定

                    if (sa.hasValue(10)) {
                        // The TypedArray is recycled before skipping, because the continue
                        // bypasses the recycle below.
                        if (!(sa.getBoolean(10, true))) {
                            sa.recycle();
                            continue;
                        }
                    }
                    header.id = sa.getResourceId(1, (int) HEADER_ID_UNDEFINED);
                    // A text attribute given as a string resource stores both the resource id and
                    // the resolved text; a literal stores only the text and leaves the id at 0.
                    TypedValue tv = sa.peekValue(2);
                    if (tv != null && tv.type == TypedValue.TYPE_STRING) {
                        if (tv.resourceId != 0) {
                            header.titleRes = tv.resourceId;
                            header.title = getString(tv.resourceId);
                        } else {
                            header.title = tv.string;
                        }
                    }
                    tv = sa.peekValue(3);
                    if (tv != null && tv.type == TypedValue.TYPE_STRING) {
                        if (tv.resourceId != 0) {
                            header.summaryRes = tv.resourceId;
                            header.summary = getString(tv.resourceId);
                        } else {
                            header.summary = tv.string;
                        }
                    }
                    tv = sa.peekValue(4);
                    if (tv != null && tv.type == TypedValue.TYPE_STRING) {
                        if (tv.resourceId != 0) {
                            header.breadCrumbTitleRes = tv.resourceId;
                            header.breadCrumbTitle = getString(tv.resourceId);
                        } else {
                            header.breadCrumbTitle = tv.string;
                        }
                    }
                    tv = sa.peekValue(5);
                    if (tv != null && tv.type == TypedValue.TYPE_STRING) {
                        if (tv.resourceId != 0) {
                            header.breadCrumbShortTitleRes = tv.resourceId;
                            header.breadCrumbShortTitle = getString(tv.resourceId);
                        } else {
                            header.breadCrumbShortTitle = tv.string;
                        }
                    }
                    header.iconRes = sa.getResourceId(6, 0);
                    header.fragment = sa.getString(7);

                    // One Bundle is reused until a header takes it; it is attached and reset only
                    // when non-empty, so an empty bundle carries over to the next header.
                    if (curBundle == null) {
                        curBundle = new Bundle();
                    }

                    if (sa.hasValue(8)) {
                        curBundle.putString(FRAGMENT_TAG, sa.getString(8));
                    }
                    if (sa.hasValue(9)) {
                        curBundle.putBoolean(CHECKABLE, sa.getBoolean(9, false));
                    }
                    // Whether the header is shown for the current content type
                    boolean flag = true;
                    // Example: content type attribute 1 with mContentType 11 adds the header
                    // disabled; attribute 0, or any value other than -1, 1 or 2, leaves it
                    // enabled.
                    if (sa.hasValue(0)) {
                        int type_num = sa.getInteger(0, 0);
                        if (type_num == CONTENT_TYPE_NONE) {
                            flag = false;
                        } else if (type_num == CONTENT_TYPE_COMIC) {
                            if (mContentType != 10L) {
                                flag = false;
                            }
                        } else if (type_num == CONTENT_TYPE_NOVEL) {
                            if (mContentType != 11L) {
                                flag = false;
                            }
                        }
                    }

                    sa.recycle();

                    // Reads the header's child elements: extra elements go into curBundle, an
                    // intent element becomes header.intent, and anything else is skipped.
                    final int innerDepth = parser.getDepth();
                    while (((type = parser.next()) != XmlPullParser.END_DOCUMENT)
                            && (type != XmlPullParser.END_TAG || parser.getDepth() > innerDepth)) {
                        if (type == XmlPullParser.END_TAG
                                || type == XmlPullParser.TEXT) {
                            continue;
                        }

                        String innerNodeName = parser.getName();
                        if (innerNodeName.equals("extra")) {
                            getResources().parseBundleExtra("extra", attrs, curBundle);
                            XmlSkipper.skipSubTree(parser);

                        } else if (innerNodeName.equals("intent")) {
                            header.intent = Intent.parseIntent(getResources(), parser, attrs);
                        } else {
                            XmlSkipper.skipSubTree(parser);
                        }
                    }

                    if (curBundle.size() > 0) {
                        header.extras = curBundle;
                        curBundle = null;
                    }
                    // For the header with this fixed id, the enabled flag comes from the viewer
                    // main fragment tagged frag_viewer_main: page-binding support for a
                    // HyBookMainFragment, the book config's direction availability for a
                    // SharpXmdfMainFragment, and the content-type flag otherwise.
                    if (header.id == 2131624312L) {
                        if (getFragmentManager().findFragmentByTag("frag_viewer_main") instanceof HyBookMainFragment) {
                            HyBookMainFragment visibleFrag = (HyBookMainFragment) getFragmentManager().findFragmentByTag("frag_viewer_main");
                            if (visibleFrag != null) {
                                target.add(header);
                                checkTarget.add(visibleFrag.isPageSupportedBinding());
                            } else {
                                target.add(header);
                                checkTarget.add(false);
                            }
                        }  else if (getFragmentManager().findFragmentByTag("frag_viewer_main") instanceof SharpXmdfMainFragment) {
                            SharpXmdfMainFragment visibleFrag = (SharpXmdfMainFragment) getFragmentManager().findFragmentByTag("frag_viewer_main");
                            if (visibleFrag != null) {
                                target.add(header);
                                checkTarget.add(visibleFrag.getXmdfUIBase().getBookConfig().isDirectionAvailable());
                            } else {
                                target.add(header);
                                checkTarget.add(false);
                            }

                        } else {
                            target.add(header);
                            checkTarget.add(flag);
                        }
                    } else{
                        target.add(header);
                        checkTarget.add(flag);
                    }
                } else {
                    // Elements other than header at this level are skipped together with their
                    // subtree.
                    XmlSkipper.skipSubTree(parser);
                }
            }

        } catch(XmlPullParserException e) {
            Logger.logException(e);
            throw new RuntimeException("Error parsing headers", e);
        } catch(IOException e) {
            Logger.logException(e);
            throw new RuntimeException("Error parsing headers", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Implemented by the activities that host this screen: told when a setting changed and
     * keeping the selected position of the multi-pane list.
     */
    public interface SettingCallback {
        void onSettingChange(int id);

        /**
         * Position to select in multi-pane mode; a negative value makes onViewCreated fall back to
         * the saved state.
         */
        int getCurrentSetting();

        /**
         * handleMultiPaneItemClick calls this with each newly selected position.
         */
        void setCurrentSetting(int position);
    }

    /**
     * One item of the setting list, read from a setting-headers XML resource (see
     * loadHeadersFromResource); modelled on PreferenceActivity.Header.
     */
    public static final class Header implements Parcelable {
        /**
         * Defaults to HEADER_ID_UNDEFINED; loadHeadersFromResource also uses that value when
         * attribute 1 is missing.
         */
        public long id = HEADER_ID_UNDEFINED;
        public int titleRes;
        public CharSequence title;
        public int summaryRes;
        public CharSequence summary;
        public int breadCrumbTitleRes;
        public CharSequence breadCrumbTitle;
        public int breadCrumbShortTitleRes;
        public CharSequence breadCrumbShortTitle;
        public int iconRes;
        public String fragment;
        public Bundle extras;
        public Intent intent;

        public static final Parcelable.Creator CREATOR = new SettingHeaderCreator();

        public Header() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other misreads every later field.
         */
        Header(Parcel in) {
            id = in.readLong();
            titleRes = in.readInt();
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            summaryRes = in.readInt();
            summary = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            breadCrumbTitleRes = in.readInt();
            breadCrumbTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            breadCrumbShortTitleRes = in.readInt();
            breadCrumbShortTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            iconRes = in.readInt();
            fragment = in.readString();
            extras = in.readBundle(getClass().getClassLoader());
            // A marker of 1 comes before a written Intent and 0 means none, matching
            // writeToParcel.
            if (in.readInt() != 0) {
                intent = Intent.CREATOR.createFromParcel(in);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes each field in the order the Parcel constructor reads it, with a presence marker
         * before the intent.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeInt(titleRes);
            TextUtils.writeToParcel(title, dest, flags);
            dest.writeInt(summaryRes);
            TextUtils.writeToParcel(summary, dest, flags);
            dest.writeInt(breadCrumbTitleRes);
            TextUtils.writeToParcel(breadCrumbTitle, dest, flags);
            dest.writeInt(breadCrumbShortTitleRes);
            TextUtils.writeToParcel(breadCrumbShortTitle, dest, flags);
            dest.writeInt(iconRes);
            dest.writeString(fragment);
            dest.writeBundle(extras);
            if (intent != null) {
                dest.writeInt(1);
                intent.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }
    }

    /**
     * Rows of the setting list: title, the current setting (or the summary), a checkbox for
     * checkable headers; a header whose enabled flag is false is shown disabled.
     */
    static final class HeaderAdapter extends BaseAdapter {
        static final class HeaderViewHolder {
            /**
             * Header id of the row; updateCurrentSetting matches it to find visible rows.
             */
            long id;
            TextView title;
            TextView summary;
            CompoundButton check;
        }

        private final SettingFragment mFragment;
        private final LayoutInflater mInflater;
        /**
         * The fragment's mHeaders list itself, not a copy, so changes there show after
         * notifyDataSetChanged.
         */
        private final List<Header> mItems;
        private boolean mMultiPane;
        /**
         * Row drawn as activated in multi-pane mode; -1 highlights none.
         */
        private int mCheckedPosition = -1;

        HeaderAdapter(SettingFragment fragment, Context context, List<Header> headers) {
            mFragment = fragment;
            mInflater = LayoutInflater.from(context);
            mItems = headers;
        }

        void setMultiPane(boolean multiPane) {
            mMultiPane = multiPane;
        }

        void setCheckedPosition(int position) {
            mCheckedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        /**
         * Returning false makes ListView ask isEnabled for each row, so disabled headers cannot be
         * clicked.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows beyond the length of the enabled list count as disabled, so a position never
            // reads mHeadersEnable out of range.
            return position < mFragment.mHeadersEnable.size() && mFragment.mHeadersEnable.get(position);
        }

        /**
         * Binds a row with the view-holder pattern. It sets the title, then the current-value
         * string or, if there is none, the XML summary, hidden when empty, then a checkbox for
         * checkable headers. For a disabled header, every part is shown disabled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            HeaderViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.setting_header_item, parent, false);
                holder = new HeaderViewHolder();
                holder.title = (TextView) view.findViewById(android.R.id.title);
                holder.summary = (TextView) view.findViewById(android.R.id.summary);
                holder.check = (CompoundButton) view.findViewById(R.id.setting_checkbox);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }
            final Header header = mItems.get(position);
            final boolean enabled = isEnabled(position);
            holder.id = header.id;
            holder.title.setText(header.title);
            holder.title.setEnabled(enabled);
            CharSequence summary = mFragment.mHeadersCurrentSetting.get((int) header.id);
            if (summary == null) {
                summary = header.summary;
            }
            holder.summary.setText(summary);
            holder.summary.setVisibility(summary != null && summary.length() > 0 ? View.VISIBLE : View.GONE);
            holder.summary.setEnabled(enabled);
            final boolean checkable = header.extras != null && header.extras.getBoolean(CHECKABLE, false);
            // The listener is removed before setChecked so that binding a recycled row does not
            // report a change; it is attached again only for checkable rows.
            holder.check.setOnCheckedChangeListener(null);
            if (checkable) {
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setTag(header);
                // The box shows getCheckableValue, with false as the default for headers whose
                // preference is unset.
                holder.check.setChecked(mFragment.getCheckableValue(header.id, false));
                holder.check.setEnabled(enabled);
                holder.check.setOnCheckedChangeListener(mFragment.mCheckedChangeListener);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // Only the multi-pane adapter highlights a row, and only at the position set by
            // setCheckedPosition.
            view.setActivated(mMultiPane && position == mCheckedPosition);
            return view;
        }
    }
}
