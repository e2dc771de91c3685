/*
 * Entry activity for external VIEW intents. It parses parameters from the intent URI, compares
 * device identifiers named in them, and starts BSReader. It also handles a closing request that
 * arrives as a bs_result extra. The class-wide m_mapParam holds the parameters of the running
 * session. A first launch fills it; a later launch with the same cgi, cpid and name only starts
 * BSReader again; different values show a warning dialog. An exit result clears the map, and an
 * exit_url result also opens the given URL first. The activity finishes whenever it leaves the
 * foreground.
 */
package jp.co.telteno.android.bsreaderfors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreaderfors.util.UriUtil;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 外部からの呼び出し用
 */
public class CallBs extends Activity {
    
    /**
     * 起動パラメータマップ
     */
    static public HashMap m_mapParam = null;

    /**
     * インスタンス復帰用
     */
    private boolean             m_fRestoreInstanceState = false;
    
    /**
     * Set by finish(). onPause calls finish only while this is still false, so that path does not
     * finish twice.
     */
    private boolean isFinish = false;
    
    /**
     * 生成
     */
    @Override
    public void onCreate( Bundle bundle ) {
        super.onCreate( bundle );
    }

    /**
     * 前面化
     */
    @Override
    public void onResume() {
        super.onResume();
        // A closing request arrives in this same intent, marked by a bs_result extra, and is
        // handled before any launch logic.
        Intent intent = getIntent();
        
        // 終了から戻ってくる処理
        boolean toFinish = endReaderIntent(intent);
        
        // Launch handling runs only on a fresh start that is not a closing request. After a state
        // restore, or after an exit or exit_url request, the activity just clears the flag and
        // finishes.
        if( false == m_fRestoreInstanceState && false == toFinish ) {
            // 起動時処理
            String action = intent.getAction();
            // Only ACTION_VIEW starts the parameter check; any other action does nothing here, and
            // onPause will finish the activity later.
            if( Intent.ACTION_VIEW.equals( action )) {
                startBrowser(intent);
            }
        } else {
            // インスタンス復帰時
            m_fRestoreInstanceState = false;
            finish();
        }
    }

    /**
     * 背面化
     */
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground ends this activity, so it does not linger behind the activity it
        // started.
        if( ! isFinish ) {
            finish();
        }
    }
    
    /**
     * 消滅
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * インスタンス復帰用
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read once by the next onResume, which clears it again.
        m_fRestoreInstanceState = true;
    }
    
    @Override
    public void finish() {
        // The flag is set before super.finish so that the onPause that follows sees it and does
        // not call finish again.
        isFinish = true;
        super.finish();
    }

    /**
     * Returns true only when the extras carry bs_result equal to exit or exit_url, after running
     * the matching cleanup. A null intent, missing extras or any other value return false.
     */
    private boolean endReaderIntent(Intent intent) {
        boolean retValue = true; 
        if( intent != null ) {
            // 終了時処理
            Bundle bundle = null;
            String action = null;
            bundle = intent.getExtras();
            if( bundle != null ) {
                action = bundle.getString( "bs_result" );
            }
            // Putting the constant first in the equals calls handles a null action, which matches
            // neither branch.
            if( "exit".equals( action )) {
                // アウトブラウザを要求しない終了
                endReaderExit( );
            }
            else if( "exit_url".equals( action )) {
                // アウトブラウザを要求する終了
                endReaderExitURL( bundle );
            }
            else {
                retValue = false;
            }
        } else {
            retValue = false;
        }
        return retValue;
    }
    /**
     * アウトブラウザを要求しない終了
     */
    private void endReaderExit( ) {
        // Locks the same CallBs.class monitor as startBrowser and the static synchronized
        // setParamMap, so the map cannot be cleared in the middle of a launch check.
        synchronized( CallBs.class ) {
            m_mapParam = null;
        }
    }
    /**
     * アウトブラウザを要求する終了
     * @param bundle
     */
    private void endReaderExitURL( Bundle bundle ) {
        // A missing url only skips opening the browser; the map is still cleared below.
        String url = bundle.getString( "url" );
        if( null != url ) {
            Uri uri = Uri.parse( url );
            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
            try {
                // If no app can handle the URI, the exception is swallowed and the session is
                // still ended.
                startActivity( intent );
            } catch( ActivityNotFoundException e ) {
                // ブラウザ未起動
            }
        }
        synchronized( CallBs.class ) {
            m_mapParam = null;
        }
    }
    
    /**
     * 起動パラメータを検証してリーダーを起動する
     * @param intent
     */
    private void startBrowser( Intent intent ) {
        // The whole check-and-store sequence runs under the class lock. setParamMap takes the same
        // lock again, which Java allows because the lock is reentrant.
        synchronized( CallBs.class ) {
            Map map = null;

            map = getParameter( intent, this );
            // The parameters must parse and must contain cgi; otherwise the parameter error dialog
            // is shown.
            if( ( null == map ) || ( false == map.containsKey( "cgi" ))) {
                // 起動パラメータエラー
                DebugLog.debug( "BS", "CallBS onResume:起動パラメータエラー" );
                this.showErrorDialog( ResourceString.getResString( ResString.APP_PARAM_WARNING ));
            }
            else {
                if( false == terminalAuth( this, map )) {
                    // 端末認証エラー
                    DebugLog.debug( "BS", "CallBS onResume:端末認証エラー" );
                    this.showErrorDialog( ResourceString.getResString( ResString.APP_AUTH_WARNING ));
                }
                else {
                    String cgi = (String)map.get("cgi");
                    String mg_cgi = "";
                    // A key missing from the stored map compares as an empty string. So a launch
                    // without cpid matches a stored session without cpid, because both sides
                    // become "".
                    if( m_mapParam != null ) {
                        if( m_mapParam.containsKey("cgi") ) {
                            mg_cgi = (String)m_mapParam.get("cgi") ;
                        }
                    }
                    
                    String cpid = map.containsKey("cpid") ? (String)map.get("cpid") : "";
                    String mg_cpid = "";
                    if( m_mapParam != null )
                    {
                        if( m_mapParam.containsKey("cpid") ) {
                            mg_cpid = (String)m_mapParam.get("cpid") ;
                        }
                    }

                    String name = map.containsKey("name") ? (String)map.get("name") : "";
                    String mg_name = "";
                    if( m_mapParam != null )
                    {
                        if( m_mapParam.containsKey("name") ) {
                            mg_name = (String)m_mapParam.get("name") ;
                        }
                    }
                    // First launch: the parameters are copied into m_mapParam, then BSReader is
                    // started with that map and the original extras.
                    if(( m_mapParam == null )) {    // 初回起動
                        setParamMap( map );
                        callNewIntent( m_mapParam, intent.getExtras() );
                    }
                    else if (cgi.equals( mg_cgi ) &&
                            cpid.equals( mg_cpid ) && name.equals( mg_name ))
                    {
                        callBackIntent();
                    }
                    else
                    {
                        // A different session while one is active shows a warning dialog. Both its
                        // OK button and cancel start the existing reader again rather than a new
                        // session.
                        this.showWarningDiffStartDialog();
                    }
                }
            }
        }
    }
    
    /**
     * 起動パラメータを設定
     * @param map
     */
    static public synchronized void setParamMap( Map map ) {
        // Creates the map if needed, then merges into it. Keys in map overwrite stored ones, and
        // stored keys absent from map stay. A null map leaves just an empty or unchanged map.
        if( m_mapParam == null ) {
            m_mapParam = new HashMap();
        }
        if( null != map ) {
            Object keyArray[] = map.keySet().toArray();
            int i;
            for( i = 0; i < keyArray.length; i++ ) {
                m_mapParam.put( keyArray[i], map.get( keyArray[i] ));
            }
        }
    }
    
    /**
     * 起動パラメータを取得
     * @param intent
     * @param context
     */
    private HashMap getParameter( Intent intent, Context context )
    {
        // Any exception while reading the URI parameters is logged and turned into null, which
        // startBrowser treats as a parameter error.
        try {
            Uri uri = intent.getData();
            return new UriUtil( uri, context ).getParameter();
        } catch( Exception e ) {
            DebugLog.debug( "CallBS", "Exception" );
        }
        return null;
    }
    
    /**
     * 端末認証
     * @param context
     * @param param
     */
    private boolean terminalAuth( Context context, Map param ) {
        // Runs the identifier checks in a fixed order and stops at the first mismatch. Each check
        // passes when its key is absent or empty, so a map with none of the keys passes.
        boolean fResult = false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        fResult = chkTerminalAuthIMEI( tm, param );
        if( false == fResult ) { return false; }
        fResult = chkTerminalAuthIMSI( tm, param );
        if( false == fResult ) { return false; }
        fResult = chkTerminalAuthSSOID( tm, param );
        if( false == fResult ) { return false; }
        fResult = chkTerminalAuthAndroidID( tm, context, param );
        if( false == fResult ) { return false; }
        fResult = chkTerminalAuthTelNo( tm, param );
        if( false == fResult ) { return false; }
        fResult = chkTerminalAuthSIMS( tm, param );
        if( false == fResult ) { return false; }
        return true;
    }

    /**
     * Compares the value under key 0101 with EbookUtil.getImei.
     */
    private boolean chkTerminalAuthIMEI( TelephonyManager tm, Map param ) {
        String targetId = (String)param.get( "0101" );
        if( targetId != null && false == targetId.equals( "" )) {   // 未入力の場合は確認しない
            if( false == (targetId.equals( EbookUtil.getImei(this) ) )) { return false; }
        }
        return true;
    }
    /**
     * Compares the value under key 0111 with getSubscriberId. A null result from the device fails
     * any non-empty expected value.
     */
    private boolean chkTerminalAuthIMSI( TelephonyManager tm, Map param ) {
        String targetId = (String)param.get( "0111" );
        if( targetId != null && false == targetId.equals( "" )) {   // 未入力の場合は確認しない
            if( false == targetId.equals( tm.getSubscriberId() )) return false;
        }
        return true;
    }
    /**
     * Always passes and reads no key.
     */
    private boolean chkTerminalAuthSSOID( TelephonyManager tm, Map param ) {
        return true;
    }
    /**
     * Compares the value under key 1110 with the ANDROID_ID secure setting.
     */
    private boolean chkTerminalAuthAndroidID( TelephonyManager tm, Context context, Map param ) {
        String targetId = (String)param.get( "1110" );
        if( targetId != null && false == targetId.equals( "" )) {   // 未入力の場合は確認しない
            String android_id;
            android_id = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
            if( false == targetId.equals( android_id )) { return false; }
        }
        return true;
    }
    /**
     * Compares the value under key 1100 with getLine1Number.
     */
    private boolean chkTerminalAuthTelNo( TelephonyManager tm, Map param ) {
        String targetId = (String)param.get( "1100" );
        if( targetId != null && false == targetId.equals( "" )) {   // 未入力の場合は確認しない
            if ( false == targetId.equals( tm.getLine1Number() )) return false;;
        }
        return true;
    }
    /**
     * Compares the value under key 1001 with EbookUtil.getSimSerialNumber.
     */
    private boolean chkTerminalAuthSIMS( TelephonyManager tm, Map param ) {
        String targetId = (String)param.get( "1001" );
        if( targetId != null && false == targetId.equals( "" )) {   // 未入力の場合は確認しない
            if( false == targetId.equals( EbookUtil.getSimSerialNumber( this ) )) { return false; }
        }
        return true;
    }
    
    /**
     * The map goes in as the map_param extra. putExtras then merges the launch extras on top, so a
     * launch extra with the same name replaces it.
     */
    private void callNewIntent(HashMap map, Bundle extra) {
        Intent  iw = new Intent( this, BSReader.class );
        iw.putExtra( "map_param", map );
        if( extra != null ) {
            iw.putExtras( extra );
        }
        startActivity( iw );
    }
    
    /**
     * Starts BSReader without extras. It is used for a relaunch of the same session and by the
     * warning dialog's listeners.
     */
    final void callBackIntent(){
        Intent iw = new Intent( this, BSReader.class );
        startActivity( iw );
    }
    
    /**
     * エラーダイアログを表示する
     * @param message  表示させるメッセージ
     */
    private void showErrorDialog(String message) {
        // Used for parameter and identifier errors. It shares its title with the warning dialog,
        // while OK and cancel go to the CallBs listeners.
        new AlertDialog.Builder( this ).setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( ResourceString.getResString( ResString.APP_FINISH_DIALOG_TITLE ))
                .setMessage( message  )
                .setPositiveButton( ResourceString.getResString( ResString.DIALOG_OK ),
                        new CallBsClickListener(this) ).setOnCancelListener( new CallBsCancelListener(this) ).show();
    }
    
    /**
     * 異なるパラメータでの起動を警告する
     */
    private void showWarningDiffStartDialog() {
        // Unlike the error dialog, both OK and cancel here call callBackIntent to start the
        // existing reader again.
        new AlertDialog.Builder( this ).setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( ResourceString.getResString( ResString.APP_FINISH_DIALOG_TITLE ))
                .setMessage( ResourceString.getResString( ResString.APP_START_WARNING ))
                .setPositiveButton( ResourceString.getResString( ResString.DIALOG_OK ),
                        new CallBackClickListener(this) ).setOnCancelListener( new CallBackCancelListener(this)).show();
    }
}
