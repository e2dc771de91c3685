/*
 * Sends form-encoded POST requests built from a Map and turns the HTTP reply into either a body
 * string or a ResponseErrorException whose message is a numeric code. postRequest goes through
 * buildPost, which also restores the stored session cookie into the WebView CookieManager. It then
 * calls executeRequest, which applies timeouts, unzips, and checks the status, the Error-Code
 * header and the Result value. postForResponseMap is a separate path that returns the body and
 * error code in a map instead. The static userAgent is shared by both paths and is filled by
 * getUserAgent or by UserAgentLoader; until then requests set the user-agent parameter to null.
 */
package jp.co.ixvano.ebook.api;

import jp.co.ixvano.ebook.O;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RequestHelper {
    private static final String TAG = RequestHelper.class.getSimpleName();

    /**
     * Package-visible so UserAgentLoader can write it from its own thread; both request paths read
     * it.
     */
    static String userAgent;

    /**
     * Used both to find the session id in cookie strings and to build the cookie written back;
     * public and non-final, so a change affects all later requests.
     */
    public static String sessionCookiePrefix = "PHPSESSID=";

    private static String cookieSeparator = ";";

    /**
     * @param params
     * @return レスポンス BODY部
     */
    public static String postRequest(Map params, Context context) throws IOException, ResponseErrorException {
        DebugLog.verbose(TAG,"call postRequest");
        return postRequest(params,false,context);
    }

    /**
     * @param params
     * @return レスポンス BODY部
     */
    public static String postRequest(Map params,boolean gzip,Context context) throws IOException, ResponseErrorException {
        // Without a uri key no request is made and null is returned.
        if(!params.containsKey("uri"))return null;
        HttpPost post = buildPost(params,gzip,context);
        return executeRequest(params, post, userAgent);
    }

    /**
     * Removes uri from the caller's map, so the map is changed for later use, and posts every
     * remaining entry as a form field; keys and values must be Strings. Any CONNECTION_TIME_OUT or
     * SO_TIME_OUT entries are posted too, because executeRequest reads them from the same map
     * afterwards.
     */
    public static HttpPost buildPost(Map params, boolean gzip, Context context) throws UnsupportedEncodingException {
        String uri = (String) params.get("uri");
        O tokenProvider = new O();
        // The first string from this object is the URL that the restored session cookie is set
        // under, which need not equal uri.
        String host = tokenProvider.getFirstString();
        HttpPost post = new HttpPost(uri);
        params.remove("uri");
        if(params.size() > 0){
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for(Iterator i = params.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                nvps.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));
        }
        // True only when the session id in the manager's cookies for uri equals the id taken from
        // the stored, decrypted SessionID; otherwise the stored session is written back into the
        // manager.
        boolean isLastSession = false;
        CookieManager cm = CookieManager.getInstance();
        if(cm.hasCookies()){
            String currentUrlCookies = cm.getCookie(uri);
            isLastSession =  TextUtils.equals(extractSessionId(currentUrlCookies),
                    extractSessionId(sessionCookiePrefix+ SessionCrypto.decryptToken(context, PreferenceStore.getString("SessionID", "")))
            );
        }else{
            isLastSession =false;
        }
        if(!isLastSession){
            String encodeSessionID = SessionCrypto.decryptToken(context,PreferenceStore.getString("SessionID", ""));
            if(!TextUtils.isEmpty(encodeSessionID)){
                // The decrypted value is split on ';' and the first piece containing the prefix
                // supplies the id, e.g. "a=1;PHPSESSID=xyz" sets the cookie "PHPSESSID=xyz"; an
                // empty stored value leaves the manager unchanged.
                String[] cookieList = encodeSessionID.split(";");
                for (String cookie : cookieList) {
                    int idx = cookie.indexOf(sessionCookiePrefix);
                    if (idx >= 0) {
                        String sessionId = cookie.substring(idx + sessionCookiePrefix.length());
                        cm.setCookie(host, sessionCookiePrefix + sessionId);
                        break;
                    }
                }

            }
        }
        // The header carries the manager's cookies for uri, including a session cookie restored
        // just above.
        if(cm.hasCookies() || cm.getCookie(uri) != null){
            post.setHeader("Cookie", cm.getCookie(uri));
        }

        // Only asks for gzip; executeRequest decides whether to unzip from the reply's
        // Content-Encoding.
        if(gzip){
            post.setHeader("Accept-Encoding", "gzip, deflate");
        }
        return post;
    }

    /**
     * Returns the text after the prefix in the first ';'-separated piece that starts with it,
     * after all spaces are removed; null for null input or no match. Example: "a=1; PHPSESSID=abc"
     * becomes "a=1;PHPSESSID=abc" and yields "abc".
     */
    private static String extractSessionId(String cookies) {
        String sessionId = null;
        if (cookies==null) {
            return null;
        }

        // Removing spaces lets a piece that follows "; " start with the prefix, which the index-0
        // check below requires.
        if (cookies.contains(" ")) {
            cookies = cookies.replace(" ", "");
        }

        String[] cookieList;
        if (cookies.contains(cookieSeparator)) {
            cookieList = cookies.split(cookieSeparator);
        }
        else {
            cookieList = new String[] {cookies};
        }
        for (String cookie : cookieList) {
            int idx = cookie.indexOf(sessionCookiePrefix);
            if (idx == 0) {
                sessionId = cookie.substring(idx + sessionCookiePrefix.length(), cookie.length());
                break;
            }
        }
        return sessionId;
    }

    /**
     * Runs the POST on a new ApiHttpClient and returns the full decoded body of a 200 reply that
     * passes all checks; otherwise it throws ResponseErrorException with a numeric message. It
     * returns null for null params or when no response comes back, and the finally block shuts the
     * connection manager down on every path.
     */
    public static String executeRequest(Map params, HttpPost post, String userAgent) throws IOException, ResponseErrorException {
        HttpEntity entity = null;
        String returnVal = null;
        ApiHttpClient httpClient = new ApiHttpClient();
        if(params == null) {
            return returnVal;
        }
        HttpParams hparams = httpClient.getParams();
        // Overrides are read from params as Strings of milliseconds; the defaults are 20000 ms to
        // connect and 10000 ms for reads.
        if(params.containsKey("CONNECTION_TIME_OUT")){
            HttpConnectionParams.setConnectionTimeout(hparams, Integer.valueOf((String) params.get("CONNECTION_TIME_OUT")));
        }else{
            HttpConnectionParams.setConnectionTimeout(hparams, 20000);
        }
        if(params.containsKey("SO_TIME_OUT")){
            HttpConnectionParams.setSoTimeout(hparams, Integer.valueOf((String)params.get("SO_TIME_OUT")));
        }else{
            HttpConnectionParams.setSoTimeout(hparams, 10000);
        }
        hparams.setParameter("http.useragent", userAgent);
        boolean gzip = false;
        HttpResponse resp = null;
        try {

        resp = httpClient.execute(post);
        if(resp != null){
            entity = resp.getEntity();
            Header responseEncoding = entity.getContentEncoding();
            String encodingValue = null;
            if (responseEncoding != null) {
                encodingValue = responseEncoding.getValue();
            }
            // The body is unzipped only when the reply's Content-Encoding mentions gzip, whatever
            // the caller asked for.
            if(!TextUtils.isEmpty(encodingValue) && encodingValue.contains("gzip")) {
                gzip = true;
            }
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                boolean isErrorPage = false;

                // Only the first Error-Code header counts: "000" passes, and any other value
                // becomes the exception message that callers parse as their error code.
                Header[] errorHeaders = resp.getHeaders("Error-Code");
                if (errorHeaders.length > 0) {    // エラーコードが存在する場合
                    String errorCode = errorHeaders[0].getValue();
                    // エラーコードが000以外の場合はエラー
                    if (!"000".equals(errorCode)) {
                        throw new ResponseErrorException(errorHeaders[0].getValue());
                    }
                } else {
                    // エラーコードが存在しない場合はエラーページとして扱う
                    isErrorPage = true;
                }

                InputStream is = null;
                ByteArrayOutputStream bos = null;
                String response = null;
                try {

                    if (gzip) {
                        is = new GZIPInputStream(entity.getContent());
                    }else{
                        is = entity.getContent();
                    }
                    bos = new ByteArrayOutputStream();
                    int readBytes = -1;
                    byte[] contents = new byte[4096];
                    while((readBytes = is.read(contents)) != -1) {
                        bos.write(contents, 0, readBytes);
                    }
                    bos.flush();

                    byte[] responseBytes = bos.toByteArray();
                    // Bytes are decoded with the charset from the reply's Content-Type, falling
                    // back to UTF-8.
                    String encoding = EntityUtils.getContentCharSet(entity);
                    encoding = (encoding == null) ? "UTF-8" : encoding;
                    response = new String(responseBytes, encoding);

                    // エラーページの場合、BODY部がメンテナンス中ページと同じなら704、それ以外は400
                    if(isErrorPage) {
                        // The text between the first <body> and </body>, with <br> tags and line
                        // breaks removed, is compared to the fixed maintenance message. An exact
                        // match throws 704; every other error page, including one without both
                        // tags, throws 400.
                        int bodyStart = response.indexOf("<body>");
                        int bodyEnd = response.indexOf("</body>");
                        if(bodyStart >= 0 && bodyEnd >= 0) {
                            String bodyText = response.substring(bodyStart + "<body>".length(), bodyEnd);
                            bodyText = bodyText.replace("<br />", "");
                            bodyText = bodyText.replace("<br>", "");
                            bodyText = bodyText.replace("\r", "");
                            bodyText = bodyText.replace("\n", "");
                            String useTriedMessage = "現在ご利用いただけません。しばらくたってからもう一度やりなおしてください。ご迷惑をおかけいたしますが、何卒ご理解いただきますよう、よろしくお願い申し上げます。";

                            if(bodyText.equals(useTriedMessage)) {
                                throw new ResponseErrorException(Integer.toString(704));
                            }
                        }
                        throw new ResponseErrorException("400");
                    }

                    // Result is read either from JSON text "Result":"X", up to the next quote, or
                    // from the text after Result=, which runs to the end of the body. Example:
                    // {"Result":"SW",...} gives "SW".
                    int resultPosition = response.indexOf("\"Result\":\"");
                    if(resultPosition>=0){
                        returnVal = response.substring(resultPosition + "\"Result\":\"".length());
                        returnVal = returnVal.substring(0, returnVal.indexOf("\""));
                    } else {
                        resultPosition = response.indexOf("Result=");
                        if(resultPosition>=0)returnVal = response.substring(resultPosition+"Result=".length());
                    }

                    // ResultがOK・SW・LM以外の場合はエラー
                    if (returnVal != null && !returnVal.startsWith("OK") && !returnVal.startsWith("SW") &&
                            !returnVal.startsWith("LM")) {
                        // A found Result need only start with OK, SW or LM, so "NG" throws 700; a
                        // body with no Result at all passes.
                        throw new ResponseErrorException(Integer.toString(700));
                    }
                } finally {
                    if (is != null) { try {is.close();} catch (IOException e) {} }
                    if (bos != null) { try {bos.close();} catch (IOException e) {} }
                }
                // The extracted Result serves only the check above; callers receive the whole body
                // and read Result themselves.
                returnVal = response;
            } else {
                // HTTPステータスが200以外の場合は450
                throw new ResponseErrorException("450");
            }
            httpClient.getConnectionManager().shutdown();
        }else{
            httpClient.getConnectionManager().shutdown();
            returnVal = null;
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return returnVal;
    }

    /**
     * @param params
     * @return レスポンス
     *
     */
    public static Map postForResponseMap(Map params) throws IOException, ResponseErrorException {
        DebugLog.verbose(TAG,"call postRequest");
        Map rmap = null;
        String response = null;
        ApiHttpClient httpClient = new ApiHttpClient();
        if(params == null){
            return rmap;
        }
        HttpParams hparams = httpClient.getParams();
        if(params.containsKey("CONNECTION_TIME_OUT")){
            HttpConnectionParams.setConnectionTimeout(hparams, Integer.valueOf((String)params.get("CONNECTION_TIME_OUT")));
        }else{
            HttpConnectionParams.setConnectionTimeout(hparams, 20000);
        }
        if(params.containsKey("SO_TIME_OUT")){
            HttpConnectionParams.setSoTimeout(hparams, Integer.valueOf((String)params.get("SO_TIME_OUT")));
        }else{
            HttpConnectionParams.setSoTimeout(hparams, 10000);
        }
        String uri = null;
        hparams.setParameter("http.useragent", userAgent);
        HttpResponse resp = null;
        if(params.containsKey("uri")){
            uri = (String)params.get("uri");
            HttpPost post = new HttpPost(uri);
            params.remove("uri");
            if(params.size() > 0){
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for(Iterator i = params.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry)i.next();
                    nvps.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
                }

                post.setEntity(new UrlEncodedFormEntity(nvps));
            }
            CookieManager cm = CookieManager.getInstance();
            if(cm.hasCookies() || cm.getCookie(uri) != null){
                post.setHeader("Cookie",cm.getCookie(uri));
            }
            try {
            resp = httpClient.execute(post);
            HttpEntity entity = null;
            if(resp != null){
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    rmap = new HashMap();
                    entity = resp.getEntity();
                    String encoding = EntityUtils.getContentCharSet(entity);
                    encoding = (encoding == null) ? "UTF-8" : encoding;
                    response = EntityUtils.toString(entity, encoding);

                    // BODY部がメンテナンス中ページと同じかチェック
                    boolean isMaintenance = false;
                    // Maintenance detection runs before the header check so that a maintenance
                    // page without Error-Code is returned in the map instead of thrown as 400.
                    int bodyStart = response.indexOf("<body>");
                    int bodyEnd = response.indexOf("</body>");
                    if(bodyStart >= 0 && bodyEnd >= 0) {
                        String bodyText = response.substring(bodyStart + "<body>".length(), bodyEnd);
                        bodyText = bodyText.replace("<br />", "");
                        bodyText = bodyText.replace("<br>", "");
                        bodyText = bodyText.replace("\r", "");
                        bodyText = bodyText.replace("\n", "");
                        String useTriedMessage = "現在ご利用いただけません。しばらくたってからもう一度やりなおしてください。ご迷惑をおかけいたしますが、何卒ご理解いただきますよう、よろしくお願い申し上げます。";
                        if(bodyText.equals(useTriedMessage)) {
                            isMaintenance = true;
                        }
                    }

                    Header[] errorHeaders = resp.getHeaders("Error-Code");
                    if (errorHeaders.length > 0) {
                        // Stored as-is, including "000"; nothing here compares it, so callers must
                        // check error_code themselves.
                        rmap.put("error_code", errorHeaders[0].getValue());
                    } else {
                        if(!isMaintenance) { 	// エラーコードがなく、メンテナンス中でもない場合
                            throw new ResponseErrorException("400");
                        }
                    }

                    // For a maintenance page, 704 replaces any header value stored above.
                    if(isMaintenance) { 	// メンテナンス中ページの場合、エラーコードに704をセットする。
                        rmap.put("error_code",Integer.toString(704));
                    }
                    rmap.put("response_body", response);
                } else {
                    throw new ResponseErrorException("450");
                }
            }
            } finally {
            httpClient.getConnectionManager().shutdown();
            }
        }
        return rmap;
    }
    /**
     * Returns the cached value when set. Otherwise it looks up WebSettings' declared (Context,
     * WebView) constructor by reflection; if that succeeds, the agent is read from a new WebView
     * and the constructor's accessibility is reset. If the lookup or WebView creation throws, the
     * main thread reads the agent directly, while other threads start UserAgentLoader and get the
     * field's current value, which may still be null.
     */
    public static String getUserAgent(final Context context){
        if(userAgent!=null)return userAgent;
        else{
            try{
                Constructor<WebSettings> constructor =
                    WebSettings.class.getDeclaredConstructor(Context.class,WebView.class);
                constructor.setAccessible(true);
                try {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                    return userAgent;
                } finally {
                    constructor.setAccessible(false);
                }
            }catch(Exception e){
                // A WebView needs a thread with a Looper, so only the main thread builds it
                // directly here.
                if(Thread.currentThread().getName().equalsIgnoreCase("main")){
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                    return userAgent;
                }else{
                    new UserAgentLoader(context).start();
                }
            }
        }
        return userAgent;
    }
}
