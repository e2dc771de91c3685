/*
 * Shared constants for building and reading query strings, for naming the encryption-key types,
 * and for handing results back to a calling app. UriUtil reads the four-character ENC_ codes from
 * the front of a decrypted parameter string. The code decides which device identifier becomes the
 * key for the second decryption.
 */
package jp.co.telteno.android.bsreaderfors.util;

public interface Stream {
        /**
         * Separator, assignment and query-start characters. UriUtil.getParameter uses them to
         * split name=value pairs.
         */
        public static final String P_SEP = "&";
        public static final String P_EQ  = "=";
        public static final String P_QUES = "?";

        public static final String PARA_MAP  = "map_param";
        public static final String PARAM_SIM = "simno";

        public static final int PARA_MAXSCALE = 4;
        public static final String SCALE_FIT  = "99";

        public static final String ENC_NON = "0000";    // 暗号化無し
        public static final String ENC_IMEI = "0101";   // IMEIをキーに暗号化
        public static final String ENC_IMSI = "0111";   // IMSIをキーに暗号化
        public static final String ENC_TELNO = "1100";  // 電話番号をキーに暗号化
        public static final String ENC_SIMS = "1001";   // SIMシリアル番号をキーに暗号化
        public static final String ENC_ANDROIDID = "1110";   // android_idをキーに暗号化
        public static final String ENC_SSOID = "1010";  // SSOトークン（未対応）

        // 結果を伝えるためのキー
        public static final String APP_RESULT_KEY = "bs_result";
        // 正常に終了した場合の結果値
        public static final String APP_EXIT = "exit";
        // URLを指定の場合の結果値
        public static final String APP_EXIT_URL = "exit_url";
        // エラーの場合の結果値
        public static final String APP_EXIT_ERROR = "exit_error";
        // URLを指定で帰ってきたときにURL値を取り出すときに利用するキー
        public static final String APP_URL_KEY = "url";

}
