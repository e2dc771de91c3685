/*
 * Extracts request parameters from a launch URI and decrypts them when a Context is given. The
 * constructor takes the query (or the scheme-specific part) and decrypts it with a built-in key.
 * It then splits the result into a four-character key code and a payload after '='. The code
 * selects a device identifier, cut or padded to 16 characters, as the AES key for a second
 * decryption of the payload. A failed step leaves uriString null, so the getParameter overloads
 * return null. Without a Context, the raw URI text is kept and read as plain name=value pairs.
 */
package jp.co.telteno.android.bsreaderfors.util;

import jp.co.ixvano.ebook.O;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.telteno.android.bsreader.bookmark.Base64;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.util.DebugLog;

public class UriUtil {
    /**
     * Holds the decrypted payload when a Context was given and the raw URI text otherwise. It is
     * null if the URI was null or a decryption step failed.
     */
    String uriString      = null;
    /**
     * A non-null value also makes getParameter(String, String) take everything after the key
     * instead of stopping at the separator.
     */
    Context m_ct          = null; // uriがある場合のみ設定
    
    /**
     * コンストラクタ
     * @param uri
     * @param ct
     */
    public UriUtil( Uri uri, Context ct ){
        if(uri != null){
        	// Contextが必要なので一時保存
        	m_ct = ct;
            uriString = getUriParameter( uri,  ct );
        	// Contextがある場合のみデコードする
        	if(m_ct != null){
        		// First pass: the whole string is Base64-decoded and AES-decrypted with this
        		// built-in key. A null result, from any cipher or Base64 error, stops processing.
        		String keyData        = new O().getFifthString();
        		String encKeyStr      = null;
        		String encDataStr     = null;
        		String decDataStr     = null;
        		decDataStr = decode(uriString,keyData,Boolean.TRUE);
        		if(decDataStr == null){
        			uriString = null;
        		}
        		else{
        			// The decrypted text must read as a four-character code, then '=', then the
        			// payload. Each helper returns null for an unusable part, and any null clears
        			// uriString.
        			encDataStr = getParaData(decDataStr);
        			encKeyStr  = getKeyData(decDataStr);
        			if((encDataStr == null) || (encKeyStr == null)){
        				uriString = null;
        			}
        			else{
        				// 複合化（暗号化なしの場合は複合化処理しない）
        				if(encKeyStr.equals(Stream.ENC_NON)){
        					// For the no-encryption code, getKeyData returns the code itself, so
        					// the payload is used as it stands.
        					uriString = encDataStr;
        				}
        				else{
        					// Second pass: the payload is decrypted with the 16-character
        					// device-derived key. If decode returns null, uriString also becomes
        					// null.
        					decDataStr = decode(encDataStr,encKeyStr,Boolean.TRUE);
        					uriString = decDataStr;
        				}
        			}
        		}
        	}
        }
    }
    /**
     * URI文字列を生成
     * @param uri
     * @param ct
     * @return
     */
    private String getUriParameter(Uri uri, Context ct){
        // The default is the scheme-specific part, meaning everything after "scheme:", including
        // any "//host" and the query.
        String uriString = uri.getSchemeSpecificPart();
        if( ct != null ){
            String uriPreFix = uri.getScheme() + "://" + uri.getHost();
            if(uriPreFix.equals(ct.getResources().getString(R.string.scheme_host) )){
                uriString = uri.getQuery();
            }
        } 
        return uriString;
    }
    /**
     * 暗号化データ部抽出
     * @param data
     * @return
     */
    private  String getParaData(String data){
    	String retStr = null;
    	// Accepts only text whose first '=' sits at index 4, right after the code. For example,
    	// "0000=abc" yields "abc", while "000=abc" or text with no '=' yields null.
    	if(data.indexOf('=') == 4){
    		retStr = data.substring(5);
    	}
    	return retStr;
    }
    /**
     * 暗号化キー取得
     * @param data
     * @return
     */
    private  String getKeyData(String data){
    	// The first four characters are the code, which is compared against the Stream.ENC_
    	// constants.
    	String retStr   = data.substring(0, 4);
    	String keyStrin = null;
        if(retStr == null ) {
        	retStr = null;
        }else if(retStr.length() != 4) {
        	retStr = null;
        }else if(retStr.equals(Stream.ENC_IMEI)) {
            //  IMEI
            keyStrin = EbookUtil.getImei(m_ct);
        }else if(retStr.equals(Stream.ENC_IMSI)) {
            // IMSI
            TelephonyManager telephony = (TelephonyManager) m_ct.getSystemService(Context.TELEPHONY_SERVICE);
            keyStrin = telephony.getSubscriberId();
        }else if(retStr.equals(Stream.ENC_SSOID)) {
        	// SSO
            return null;
        }else if(retStr.equals(Stream.ENC_ANDROIDID)) {
        	// Android ID
            keyStrin = Settings.Secure.getString(m_ct.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else if(retStr.equals(Stream.ENC_TELNO)) {
        	// 電話番号
            TelephonyManager telephony = (TelephonyManager) m_ct.getSystemService(Context.TELEPHONY_SERVICE);
            keyStrin = telephony.getLine1Number();
        }else if(retStr.equals(Stream.ENC_SIMS)) {
        	// シリアル番号
            keyStrin = EbookUtil.getSimSerialNumber(m_ct);
        }else if(retStr.equals(Stream.ENC_NON)) {
            // Returns the code itself, so the constructor can spot ENC_NON and skip the second
            // decryption.
            return "0000";
        }else {
        	// An unrecognised code gives no key, and the constructor then discards the data.
        	keyStrin = null;
        	retStr   = null;
        }
    	// An identifier the system could not supply is also null at this point, and the result is
    	// null.
    	if(keyStrin == null){
    		retStr = null;
    	}
    	else{
    		keyStrin.trim();
    		// The key is forced to exactly 16 characters, which is an AES-128 key for ASCII
    		// identifiers. Longer values are cut, and shorter ones are padded with 'q'. For
    		// example, a 15-digit identifier gets one 'q' appended.
    		int length = keyStrin.length();
    		// キーを16文字に揃える（不足分は'q'で補完）
    		if(length != 16){
    			if(length > 16){
    				keyStrin = keyStrin.substring(0, 16);
    			}
    			else if(length < 16){
    				keyStrin = keyStrin + repeat('q',16 - length);
    			}
    		}
    	}
    	return keyStrin;
    }
    
    /**
     * Builds a string of count copies of cChar. Here count is 16 minus the key length, so it lies
     * between 1 and 16.
     */
    private static String repeat(char cChar, int count) {
    	char[] sChars = new char[count];
        Arrays.fill(sChars, cChar);
        return String.valueOf (sChars);
    }
    
    /**
     * 文字列を取得
     * @param fieldkey
     * @return
     */
    public String getParameter( String fieldkey ){
        // Uses '&' as the value terminator, which only takes effect when no Context was given.
        return getParameter( fieldkey, Stream.P_SEP );
    }
    /**
     * Contextがある場合とない場合でパラメータ取得方針を切り替え。
     * @param      startkey
     * @param      endkey
     * @return     String
     */
    public String getParameter( String startkey, String endkey ){
        String retStr = null;
        // Matching is a plain substring search for "name=", and the first occurrence wins.
        String key = startkey + Stream.P_EQ;
        String srcStr = uriString;
        int start     = -1;
        int end       = -1;
        if( srcStr == null ) { return null; }
        // Contextがある場合とない場合でパラメータ取得方針を切り替え。
        if(m_ct != null){
            // With a Context, the value runs to the end of the string and endkey is ignored. For
            // example, "a=1&b=2" with key "a" gives "1&b=2".
            start = srcStr.indexOf(key);
            if( start != -1 ){
                retStr = srcStr.substring( (start + key.length()) );
            }
        }
        else{
            start = srcStr.indexOf(key);
            if(start != -1){
                start = start + key.length();
                // Without a Context, the value stops at the next endkey. For example, "a=1&b=2"
                // gives "1" for key "a" and "2" for key "b", since no '&' follows it.
                end = srcStr.indexOf(endkey, start);
                if(end == -1){
                    retStr = srcStr.substring(start);
                } else {
                    retStr = srcStr.substring(start, end);
                }
            }
        }
        return retStr;
    }
    /**
     * 要求された文字列をHashMapで返す。
     * @return HashMap
     */
    public HashMap getParameter(){
        // Returns null without a Context or when uriString is null or empty. Otherwise each
        // '&'-separated piece becomes an entry.
        HashMap retVal = null;
        String[]    sArr    = null;
        String[]    sStr    = null;
        
        // The do/while(false) lets each guard break out to the single return.
        do{
            if( m_ct == null ) { break; }
            if( uriString == null ) { break; }
            if( 1 > uriString.length() ) { break; }
            String srcStr = uriString;
            retVal   = new HashMap();
            sArr     = srcStr.split( Stream.P_SEP );
            for( String str : sArr ){
                // The limit of 2 means only the first '=' divides name from value, so "a=b=c" maps
                // "a" to "b=c".
                sStr = str.split( Stream.P_EQ, 2 );
                if( 1 > sStr.length ) { return null; }
                if( sStr[0] == null ) { return null; }
                // パラメータに値が存在しないキーを許可する
                if( 1 ==  sStr.length ){
                    retVal.put( sStr[0], "" );
                }
                else if( sStr[1] == null ){
                    retVal.put( sStr[0], "" );
                }
                else if( sStr[1].equals( "null" ) ){
                    retVal.put( sStr[0], "" );
                }
                else{
                    // A repeated name overwrites the value stored for its earlier occurrence.
                    retVal.put( sStr[0], sStr[1] );
                }
            }
        }
        while(false);
        
        return retVal;
    }
/**
 * 暗号化メソッド
 * @param encData
 * @param keyData
 * @param conv
 * @return
 */
    public byte[] encode(byte[] encData,byte[] keyData,Boolean conv){
        // Uses AES in ECB mode with PKCS5 padding. With conv true, the ciphertext is
        // Base64-encoded and returned as bytes. A key that is not 16, 24 or 32 bytes makes init
        // throw, and any exception is logged and returns null.
        byte[] retData = null;
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            if(conv.equals(Boolean.FALSE)){
                retData = cipher.doFinal(encData);
            }
            else{
                retData = Base64.encode(cipher.doFinal(encData)).getBytes();
            }
            return retData;
        } catch (Exception e) {
            DebugLog.debug("encode", "encode error!");
        }
        return retData;
    }
    /**
     * 復号化メソッド
     */
    public byte[] decode(byte[] encData,byte[] keyData,Boolean conv){
        // Inverse of encode. With conv true, encData is read as Base64 text and decoded before
        // decryption, and any error yields null.
        Cipher cipher = null;
        byte[] retData = null;
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            if(conv.equals(Boolean.FALSE)){
                retData = cipher.doFinal(encData);
            }
            else{
                retData = cipher.doFinal( Base64.decode( (new String(encData)) ) );
            }

        } catch (Exception e) {
            DebugLog.debug("decode", "decode error!");
        }
        return retData;
    }
    /**
     * 復号化メソッド
     */
    public String decode(String encData,String keyData,Boolean conv){
        // Works like the byte version, but the key and plaintext are converted through the default
        // charset. The constructor calls it with conv true for both passes.
        Cipher cipher = null;
        byte[] retData = null;
        SecretKeySpec key = new SecretKeySpec(keyData.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            if(conv.equals(Boolean.FALSE)){
                retData = cipher.doFinal(encData.getBytes());
            }
            else{
                retData = cipher.doFinal( Base64.decode( encData) );
            }
        } catch (Exception e) {
            DebugLog.debug("decode", "decode error!");
        }
        // A null return signals failure, and the constructor relies on it to clear uriString.
        String retStr = null;
        if(retData != null){
            retStr = new String(retData);
        }
        return retStr;
    }
    /**
     * バイナリデータを16進数に変換
     * @param src
     * @return
     */
    public String bin2hex(byte[] src){
        // Each byte becomes two lowercase hex digits. Masking with 0xff keeps negative bytes
        // positive, so -1 becomes "ff". An empty array yields "".
        String dst = "";
        for (int i=0; i<src.length; i++) {
            dst += String.format("%02x", src[i] & 0xff);
        }
        return dst;
    }

}
