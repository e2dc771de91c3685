/*
 * Shows the devices already registered to the account as a radio list, so this device can be
 * registered in place of one of them. onCreate reads this device's IMEI and a raw device list from
 * the arguments, and parseImeiData turns that list into ImeiRecord entries. onViewCreated restores
 * any saved state and then setupViews builds one radio button per entry, attaching listener
 * objects that are given this fragment. imeiReplace sends an ImeiReplaceApi request to the decoder
 * thread, with the shared EbookModel as its callback. In onDetach, mFinished and mIsSaved together
 * decide whether leaving the screen reports a cancellation to the model.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.ImeiReplaceApi;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.ActionBar;

public class ImeiReplaceFragment extends Fragment {
	/* bundle keys. */
	
	/**
	 * key for the imei.
	 */
	private static final String KEY_IMEI = "reg_imei";
	
	/**
	 * Key for the raw device list in saved state, so a recreated fragment parses the list again
	 * from its own saved copy.
	 */
	private static final String KEY_REGISTERED_DEVICE_LIST = "reg_dev_list";
	
	/**
	 * key marking whether imei replacement is finished.
	 */
	private static final String KEY_IMEI_REPLACE_FINISHED = "imei_replace_finished";
	
	/**
	 * Argument key: when true onViewCreated shows the title action bar, otherwise the bar is
	 * hidden; an absent key counts as false.
	 */
	public static final String PARAM_SHOW_TITLE = "ShowTitle";
	
	private static final String TAG = ImeiReplaceFragment.class.getSimpleName();
	
	/* member variables */
	private boolean mIsSaved = false;
	/**
	 * Raw device list as received: entries are separated by ';' and the fields inside an entry by
	 * ':'. It is kept unparsed so it can be saved and parsed again.
	 */
	private String mImeiRawString;
	private String mImei;
	/**
	 * Parsed form of mImeiRawString in list order. An entry's index is also its radio button id,
	 * so a checked id leads straight back to its record. Null when the raw string is null or
	 * empty.
	 */
	private ImeiRecord[] mImeiData;
	
	/**
	 * set when the replacement flow has ended.
	 */
	private boolean mFinished;
	
	private boolean mShowTitle;
	
	int mSelectedIdx;
	
	/**
	 * Origin code from the init_from argument, -1 when absent; it is handed on to ImeiReplaceApi
	 * and to onImeiRegisterCancelled.
	 */
	private int mFrom;
	
	/**
	 * False when the registration limit is exceeded (VISIBLE_FLG argument, default true). The
	 * screen then only informs: no OK button, the cancel button reads OK, a limit-over note is
	 * shown, and the radio indicators are transparent.
	 */
	private boolean mInLimit;
	
	/**
	 * Shared formatter; registeredDeviceName applies the pattern from resources again before every
	 * use.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat();
	
	/** are we currently on pause?
	 * onResume and onPause will set this value accordingly.
	 */
	boolean mIsPaused = true;
	
	/**
	 * Created once per fragment instance and attached to the radio group again each time
	 * setupViews runs.
	 */
	private RadioGroup.OnCheckedChangeListener mSelectionListener = new ImeiRadioListener(this);

	/**
	 * Mark this session as finished.
	 */
	public void setImeiReplaceFinished() {
		// With this set, onDetach no longer reports a cancellation to the model.
		mFinished = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mImei = args.getString("imei");
			mShowTitle = args.getBoolean(PARAM_SHOW_TITLE, false);
			mImeiRawString = args.getString(ExtraKeys.IMEI_LIST);
			mFrom = args.getInt("init_from", -1);
			mInLimit = args.getBoolean(ExtraKeys.VISIBLE_FLG, true);
		}
		
		// Runs even without arguments; with no raw string mImeiData stays null and the list is
		// built empty.
		parseImeiData();
	}
	
	/**
	 * parse mImeiRawString and build mImeiData.
	 */
	private void parseImeiData() {
		// Cleared first so that a failed or empty parse never leaves records from an earlier
		// string.
		mImeiData = null;
		if (mImeiRawString == null || mImeiRawString.equals("")) return;
		
		// Each ';'-separated entry becomes one record, e.g. imeiA:nameA:timeA;imeiB:nameB:timeB
		// gives two records.
		String[] split = TextUtils.split(mImeiRawString, ";");
		int numOfImeis = split.length;
		if (numOfImeis <= 0) {
			return;
		}
		
		// Times are 14 digits, year down to second; the fixed locale keeps parsing independent of
		// the device settings.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		mImeiData = new ImeiRecord[numOfImeis];
		
		for (int i = 0; i < numOfImeis; ++i) {
			// Each entry needs at least three ':' fields: index 0 is the IMEI, 1 the name, 2 the
			// registration time; fewer fields make the index lookups throw.
			String[] imeiAttr = TextUtils.split(split[i], ":");
			ImeiRecord newRecord = new ImeiRecord(this);
			newRecord.imei = imeiAttr[0];
			newRecord.name = imeiAttr[1];
			try {
				// A time that cannot be parsed is only logged; the record is still stored without
				// a parsed date.
				newRecord.registeredDate = df.parse(imeiAttr[2]);
			} catch (ParseException e) {
				Logger.logException(e);
			}
			
			mImeiData[i] = newRecord;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the returned view is attached by the caller.
		View v = inflator.inflate(R.layout.imei_register, null);
		
		// Limit-over mode: the OK button is hidden, the cancel button is relabelled OK, and the
		// note explains the limit instead.
		if(!mInLimit){
			View okButton = v.findViewById(R.id.imei_register_ok_btn);
			if (okButton != null) {
				okButton.setVisibility(View.GONE);
			}
			
			Button cancelButton = (Button)v.findViewById(R.id.imei_register_cancel_btn);
			if (cancelButton != null) {
				cancelButton.setText(R.string.ok);
			}
			
			TextView noteView = (TextView)v.findViewById(R.id.imei_register_note);
			if (noteView != null) {
				noteView.setText(R.string.error_imei_limit_over_content);
			}
		}
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (mShowTitle) {
			ActionBar ab = (ActionBar)view.findViewById(R.id.title_action_bar);
			ab.setMode(12);
			ab.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.title_action_bar).setVisibility(View.GONE);
		}
		
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("imei", mImei);
		argsMap.put("dev_nm", Build.MODEL);
		
		// Saved values replace those from the arguments, including the parsed list, before
		// setupViews builds the radio buttons from them.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		
		setupViews(view);
	}
	
	/**
	 * Reads the raw list back from saved state and parses it again; a missing key gives null and
	 * so an empty list.
	 */
	private void getRegisteredDeviceList(Bundle savedInstanceState) {
		mImeiRawString = savedInstanceState.getString(KEY_REGISTERED_DEVICE_LIST);
		parseImeiData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_REGISTERED_DEVICE_LIST, mImeiRawString);
		outState.putString(KEY_IMEI, mImei);
		outState.putBoolean(KEY_IMEI_REPLACE_FINISHED, mFinished);
		// Marks state as saved, so a detach after this point is not taken as the user leaving the
		// flow; onResume clears the mark again.
		mIsSaved = true;
	}
	
	@Override
	public void onPause() {
		mIsPaused = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Back in the foreground, so a later detach is no longer covered by saved state.
		mIsSaved = false;
		super.onResume();
		mIsPaused = false;
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		mImei = savedInstanceState.getString(KEY_IMEI);
		getRegisteredDeviceList(savedInstanceState);
		mFinished = savedInstanceState.getBoolean(KEY_IMEI_REPLACE_FINISHED);
	}

	/**
	 * Builds a radio label: the device name, or a placeholder when the name is null, empty or the
	 * text "null", followed by a second line with the registration date when one exists.
	 */
	private String registeredDeviceName(ImeiRecord aRecord) {
		StringBuffer b = new StringBuffer();
		
		if (aRecord.name != null
				&& aRecord.name.length() != 0
				&& ! aRecord.name.equalsIgnoreCase("null")) { // the literal "null" counts as no name
			b.append(aRecord.name);
		} else {
			b.append(getString(R.string.imei_screen_no_device_name));
		}
		
		if (aRecord.registeredDate != null) {
			// applyLocalizedPattern reads the resource pattern using the formatter's localized
			// pattern letters rather than the standard ASCII letters.
			mDateFormat.applyLocalizedPattern(getString(R.string.imei_screen_device_register_date_fmt));
			b.append('\n');
			b.append(mDateFormat.format(aRecord.registeredDate));
		}
		
		return b.toString();
	}

	/**
	 * Wraps one IMEI in a one-element JSON array, e.g. IMEI 123 becomes [{"imei":"123"}].
	 */
	private String buildOldImeiParam(ImeiRecord aRecord) {
		return String.format("[{\"imei\":\"%s\"}]", aRecord.imei);
	}
	
	/**
	 * requests registering this device in place of the selected one.
	 */
	final void imeiReplace(int which) {
		// Both buttons are disabled first so the request cannot be sent twice or the screen
		// cancelled while it runs; nothing in this method enables them again.
		View okButton1 = getView().findViewById(R.id.imei_register_ok_btn);
		if (okButton1 != null) {
			okButton1.setEnabled(false);
		}
		View cancelButton = getView().findViewById(R.id.imei_register_cancel_btn);
		if (cancelButton != null) {
			cancelButton.setEnabled(false);
		}
		
		final Activity activity = getActivity();
		EbookApplication app = (EbookApplication)activity.getApplicationContext();
		// The application-wide model receives the API result as its callback.
		final EbookModel cache = app.getCache();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("reg_imei", mImei);
		params.put("reg_dev_nm", Build.MODEL);
		// which indexes mImeiData, i.e. it is the checked radio button id, and must lie within the
		// list.
		params.put("del_imeilist", buildOldImeiParam(mImeiData[which]));
		
		ImeiReplaceApi reg = new ImeiReplaceApi(activity, mFrom);
		reg.setCallback(cache);
		reg.setParams(params);
		
		// The request runs on the decoder thread; this method returns at once.
		EbookModel.runOnDecoderThread(reg);
	}

	/**
	 * Runs on every view creation: wires the help and login links, fills the device radio list,
	 * and sets up the OK and cancel buttons.
	 */
	private void setupViews(View view) {
		final FragmentActivity activity = getActivity();
		View help = view.findViewById(R.id.imei_register_help);
		if (help != null) {
			help.setOnClickListener(new HelpClickListener(this, activity));
		}
		
		View login = view.findViewById(R.id.imei_register_login);
		if (login != null) {
			login.setOnClickListener(new ImeiCancelClickListener(this, activity));
		}
		
		RadioGroup group = (RadioGroup)view.findViewById(R.id.imei_list);
		// Cleared first so a rebuilt view keeps no buttons from the layout or an earlier pass.
		group.removeAllViews();
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.transparent));
		// The null check lets a missing list produce no buttons.
		for (int i = 0; mImeiData != null && i < mImeiData.length; ++i) {
			ImeiRecord record = mImeiData[i];
			
			RadioButton radio = new RadioButton(activity);
			radio.setText(registeredDeviceName(record));
			radio.setTextColor(0xFFFFFFFF);
			// Id i ties this button to mImeiData[i].
			radio.setId(i);
			group.addView(radio);
			if (!mInLimit) {
				// A transparent drawable hides the radio circle, so entries read as plain text in
				// limit-over mode.
				radio.setButtonDrawable(color);
			}
		}
		
		group.setOnCheckedChangeListener(mSelectionListener);
		
		View ok = view.findViewById(R.id.imei_register_ok_btn);
		ok.setOnClickListener(new ImeiReplaceClickListener(this));
		// OK starts disabled on every setup.
		ok.setEnabled(false);
		View cancel = view.findViewById(R.id.imei_register_cancel_btn);
		cancel.setOnClickListener(new ImeiRemoveClickListener(this));
	}

	/**
	 * Sets mFinished before notifying the model, so a later onDetach does not report the
	 * cancellation a second time.
	 */
	final void removeSelf(EbookModel cache) {
		mFinished = true;
		cache.onImeiRegisterCancelled(mFrom);
	}

	@Override
	public void onAttach(Activity activity) {
		// always reset the finished flag
		mFinished = false;
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		DebugLog.debug("DEBUG", "ImeiReplace onDetach mFinished:" + mFinished + ",mIsSaved:" + mIsSaved);
		// Only a detach that is neither finished nor after onSaveInstanceState counts as the user
		// leaving.
		if (!mFinished && !mIsSaved) {
			/* detached without finishing and without saved state:
			 * the flow ends here.
			 */
			EbookApplication ebookApplication = (EbookApplication)getActivity().getApplicationContext();
			EbookModel cache = ebookApplication.getCache();
			removeSelf(cache);
		}
		super.onDetach();
	}
	
}
