/*
 * Posts the device model and this device's IMEI to the IMEI-registration URL and turns the reply
 * into a ServerResult. The caller's map supplies only the paging values init_from and init_number,
 * and every ServerResult returned carries them back. Statuses SW and LM add a ';'-joined list of
 * registered devices, LM also sets imei_limit, and each caught failure becomes a numeric error
 * code.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* IMEI登録 */
public class ImeiRegisterApi extends ServerTask {

    public ImeiRegisterApi(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_imei_register;
    }

    @Override
    public ServerResult execute(ApiCallback callback, Map postMap) {
        String url = ApiUrls.buildUrl(getContext(), getTitleResId());
        /* imeiリスト初期化 */
        String imeiList[] = null;

        /* imeiリスト取得開始インデックス */
        int init_from = Integer.parseInt((String)postMap.get("init_from"));
        /* imeiリスト取得最大レコード数 */
        int init_number =  Integer.parseInt((String)postMap.get("init_number"));

        Map result = null;
        try {
            // The caller's map is replaced here, so only dev_nm, imei and uri are posted; the
            // paging values read above return only as strings written into the result.
            postMap = new HashMap();
            String model = Build.MODEL;
            postMap.put("dev_nm", model);

            String imei = EbookUtil.getImei(getContext());
            postMap.put("imei", imei);
            postMap.put("uri", url);
            String response = RequestHelper.postRequest(postMap,false,getContext());
            result = parseResponseMap(response);

            // A reply without "Result" gives a null status, and the NullPointerException that
            // follows ends in the final catch as error 400.
            String status = (String)result.get("Result");
            result.put("init_from", Integer.toString(init_from));
            result.put("init_number", Integer.toString(init_number));
            // ResultがOKの場合は成功
            if (status.equals("OK")) {
                // The OK reply returns without the "imei" entry that the other statuses receive
                // below.
                return ServerResult.successWith(result);
            }else if(status.equals("SW") || status.equals("LM")){
                String imeilist = (String) result.get("imeilist");
                JSONArray imeiArray = new JSONArray(imeilist);
                imeiList = buildImeiList(imeiArray);
                // Example: entries "111:M1:t1:" and "222:M2:t2:" become "111:M1:t1:;222:M2:t2:";
                // an empty or null list leaves imei_data unset.
                String imeiStr = "";
                if (imeiList != null && imeiList.length > 0) {
                    int count = imeiList.length;
                    for (int i = 0; i < count; i++) {
                        imeiStr += imeiList[i];
                        if (i != count - 1) {
                            imeiStr += ";";
                        }
                    }
                    result.put("imei_data", imeiStr);
                }
                if(status.equals("LM")){
                    result.put("imei_limit", "LM");
                }
            }
            // Any status other than OK, including SW, LM and unrecognised ones, reaches here and
            // is reported as success with this device's IMEI added.
            imei = EbookUtil.getImei(getContext());
            result.put("imei", imei);
            return ServerResult.successWith(result);
        } catch (HttpHostConnectException e) {
            Logger.logException(e);
        } catch (SocketTimeoutException e) {
            Logger.logException(e);
        } catch (ClientProtocolException e) {
            Logger.logException(e);
        } catch (ParseException e) {
            Logger.logException(e);
        } catch (InterruptedIOException e) { // ネットワーク接続系等の例外処理
            Logger.logException(e);
            if(result == null){
                result = new HashMap();
            }
            result.put("init_from", Integer.toString(init_from));
            result.put("init_number", Integer.toString(init_number));

            if(e instanceof ConnectTimeoutException){
                return ServerResult.errorWith(result, 408);
            }else{
                return ServerResult.errorWith(result, 403);
            }
        } catch(IOException e) {
            Logger.logException(e);
            if(result == null){
                result = new HashMap();
            }
            result.put("init_from", Integer.toString(init_from));
            result.put("init_number", Integer.toString(init_number));

            if(e instanceof ConnectTimeoutException){
                return ServerResult.errorWith(result, 408);
            }else{
                return ServerResult.errorWith(result, 403);
            }
        } catch(ResponseErrorException e){
            Logger.logException(e);
            if(result == null){
                result = new HashMap();
            }
            result.put("init_from", Integer.toString(init_from));
            result.put("init_number", Integer.toString(init_number));
            // The message holds the numeric code chosen by RequestHelper, e.g. "450" for a non-200
            // HTTP status or "704" for the maintenance page.
            return ServerResult.errorWith(result, Integer.parseInt(e.getMessage()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached after the log-only catches above: host connection failures, socket timeouts,
        // protocol and parse errors and any other exception all end as error 400.
        if(result == null){
            result = new HashMap();
        }
        result.put("init_from", Integer.toString(init_from));
        result.put("init_number", Integer.toString(init_number));
        return ServerResult.errorWith(result, 400);
    }

    /**
     * Builds one "imei:dev_nm:ins_dt:" string per JSON object, each field followed by a colon. A
     * null or empty array gives null rather than an empty array. An element that is not an object,
     * or that lacks a field, throws JSONException.
     */
    private String[] buildImeiList(JSONArray imeiArray)
    throws JSONException {
        String[] imeiList = null;
        if(imeiArray != null && imeiArray.length() != 0){

            imeiList = new String[imeiArray.length()];

            int count = imeiArray.length();
            for(int i = 0; i < count; i++){
                JSONObject imeiobj = imeiArray.getJSONObject(i);
                imeiList[i] = "";
                imeiList[i] += imeiobj.get("imei");
                imeiList[i] += ":";
                imeiList[i] += imeiobj.get("dev_nm");
                imeiList[i] += ":";
                imeiList[i] += imeiobj.getString("ins_dt");
                imeiList[i] += ":";
            }

        }
        return imeiList;
    }
}
