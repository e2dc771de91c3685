/*
 * Table of user-facing texts, each entry holding an optional numeric ID and one or two strings.
 * Error entries pair an ID with a message, title entries give dialog titles, and OPTSTR entries
 * give dialog button labels read through getStringList. Entries built without an ID report 0.
 */
package jp.co.telteno.android.bsreader.error;

public enum ErrorCode {

    /**
     * Has no ID, so its errorID is 0; BSError appends the real code after this text.
     */
    ERROR_TITLE("エラー"),

    /** ファイル無し */
    ERRCODE_FILENOTHING(2, "作品の取得に失敗しました。しばらくたってからお試しください。"),

    /**
     * コンテンツサイズ超過
     */
    ERRCODE_CONTENTSSIZEOVER(3,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー3)"),

    /**
     * 通信が必要
     */
    ERRCODE_LOADCONNECT(4,
            "ネットワーク通信が必要です。通信が可能な場所で、もう一度お試しください。また、通信速度制限がされている可能性もありますのでご確認ください。(エラー4)"),

    /**
     * アプリが対応していないバージョンのコンテンツ
     */
    ERRCODE_FILEVERSION(5, "この作品を読むにはアプリのバージョンアップが必要です。"),
    /** 閲覧の権限がない */
    ERRCODE_TERMINAL(6,
            "この作品は､この端末で閲覧する事ができません｡dブックサイトのお問い合わせページからお問い合わせください。"),

    ERRCODE_DATASIZE(7,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー7)"),
    /** SERVER_ERRMSGエラー */
		ERRCODE_SERVERERRMSG(11, "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"),
		/*汎用的なパラメーターエラー*/		
		ERRCODE_PARAMETER(14, "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"),

    /**
     * ファイルダウンロード失敗
     */
    ERRCODE_DL(17,
            "ネットワーク通信が必要です。通信が可能な場所で、もう一度お試しください。(エラー17)"),

    ERRCODE_SESSIONSIZE(18,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー18)"),

    ERRCODE_SESSIONHEADER(19,
            "再生に失敗しました。もう一度お試しください。(エラー19)"),

    ERRCODE_ILLEGALCONTENTSSIZE(21,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー21)"),
    /** SetUpViewメソッドエラー */
    ERRCODE_SETUPVIEW(22,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー22)"),
    /** DBOpen失敗エラー */
    ERRCODE_DBFAILED(23,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー23)"),

    /** 互換性エラー */
    ERRCODE_VIEWERMODE(24,
            "この作品はこのブックサーフィンでは再生できない形式で作成されています｡dブックサイトのお問い合わせページからお問い合わせください。(エラー24)"),

    /** 画面サイズ取得エラー */
    ERRCODE_DISPSIZE(28, "画面サイズの取得に失敗しました。アプリを再起動してもう一度お試しください。"),
    /** 画像生成エラー */
    ERRCODE_CREATEIMAGE(29,
            "再生に失敗しました。dブックサイトのお問い合わせページからお問い合わせください。(エラー29)"),

    /** 次話はありませんエラ－ */
    ERRCODE_VUKEY(30, "次話はありません。"),

    /** 回線切断 */
    RETRYEND_TITLESTR(101, ERROR_TITLE.getString()),

    /**
     * Holds one string, so getStringList yields a one-element array for the end-after-error
     * dialog.
     */
    RETRYEND_OPTSTR(
            "ネットワーク通信が必要です。通信が可能な場所で、もう一度お試しください。(エラー101)"),

    /** 回線再接続 */
    RETRYCANCEL_TITLESTR(102, ERROR_TITLE.getString()),

    /**
     * Label order matters: BSError treats index 1 as postpone and anything else as reconnect.
     */
    RETRYCANCEL_OPTSTR("再接続する", "あとで接続する");

    private String[] strItem = null;
    private int errorID = 0;

    /**
     * One-string entries leave errorID at 0.
     */
    private ErrorCode(String strText) {
        this.strItem = new String[1];
        this.strItem[0] = strText;
    }

    private ErrorCode(int ErrorID, String strText) {
        this.strItem = new String[1];
        this.errorID = ErrorID;
        this.strItem[0] = strText;
    }
   

    /**
     * Two-string form used for a pair of dialog options; errorID stays 0.
     */
    private ErrorCode(String strText1,String strText2) {
        this.strItem = new String[2];
        this.strItem[0] = strText1;
        this.strItem[1] = strText2;
    }
    
    public int getErrorID(){
    	
    	return errorID;
    }

  
    

    /**
     * Returns only the first string, even for two-string entries.
     */
    public String getString() {
        return strItem[0];
    }

    /**
     * Returns the enum's own array rather than a copy, so writing into it changes the text for
     * every later caller.
     */
    public String[] getStringList() {
        return strItem;
    }

   }
