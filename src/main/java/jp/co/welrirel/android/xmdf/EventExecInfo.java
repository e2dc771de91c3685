/*
 * Holds one event: its kind, content string, input trigger type and trigger string. The
 * constructor checks the kind and trigger type against this class's own constant lists through
 * ArgumentCheck, and it stores fields only after both checks return. A zero kind or a zero trigger
 * type skips its check. There are no setters, so the values given to the constructor are the ones
 * the getters return for the life of the instance.
 */
package jp.co.welrirel.android.xmdf;

/**
 * リンク等のイベントを表現するクラス
 */
public class EventExecInfo {

    /**
     * Event kind, zero or one of the XMDF_EVENT_ constants. It is stored as a long but narrowed to
     * int when the constructor validates it.
     */
    private long eventExecType;

    /** イベントの内容(リンク、画像等のファイル名) */
    private String contentsString;

    /**
     * イベントの実行条件<br>
     * XE_KEYINPUT_TYPE_NONE、XE_KEYINPUT_TYPE_HIRAGANA、XE_KEYINPUT_TYPE_ALPHABET、 
     * XE_KEYINPUT_TYPE_NUMBER、XE_KEYINPUT_TYPE_KANJIのいずれかの定数
     */
    private short inputType;

    /** イベントの実行契機文字列(予約) */
    private String eventTriggerString;

    /**
     * ヒラガナによる実行契機の場合に使用する。
     * ひらがな、カタカナ、記号、全角英小文字
     */
    public static final int XE_KEYINPUT_TYPE_HIRAGANA = 1;

    /**
     * 英字(大文字)、全角英字(大文字)、半角英字(小文字)の実行契機の場合に使用する
     */
    public static final int XE_KEYINPUT_TYPE_ALPHABET = 2;

    /**
     * 数字による実行契機の場合に使用する。
     * 数字、全角数字
     */
    public static final int XE_KEYINPUT_TYPE_NUMBER = 4;

    /**
     * 漢字による実行契機の場合に使用する。
     * ひらがな、カタカナ、漢字1級、漢字2級
     */
    public static final int XE_KEYINPUT_TYPE_KANJI = 8;

    /**
     * 実行契機なし
     */
    public static final int XE_KEYINPUT_TYPE_NONE = 0;
	
	/** イベント種別：なし */
    public static final int XMDF_EVENT_KIND_NONE      =0x00000000;
    /** イベント種別：コンテンツの起動 */
    public static final int XMDF_EVENT_EXEC           =0x00000001;
    /** イベント種別：他ﾎｰﾑﾍﾟｰｼﾞに移動 */
    public static final int XMDF_EVENT_OTHERDISP      =0x00000002;
    /** イベント種別：画像 */
    public static final int XMDF_EVENT_IMAGE          =0x00000004;
    /** イベント種別：画像、地図リンクのアニメーションつきバージョン */
    public static final int XMDF_EVENT_ANIM           =0x00000008;
    /** イベント種別：地図リンク */
    public static final int XMDF_EVENT_MASK           =0x00000010;
    /** イベント種別：音再生 */
    public static final int XMDF_EVENT_PLAYSOUND      =0x00000020;
    /** イベント種別：動画再生 */
    public static final int XMDF_EVENT_PLAYMOVIE      =0x00000040;
    /** イベント種別：アニメーション再生 */
    public static final int XMDF_EVENT_PLAYANIM       =0x00000080;
    /** イベント種別：電話帳メール用エディットボックス */
    public static final int XMDF_EVENT_EDITBOX        =0x00000100;
    /** イベント種別：リンクジャンプ */
    public static final int XMDF_EVENT_LINKJUMP       =0x00000200;
    /** イベント種別：WAPミニブラウザ(URL)のリンク */
    public static final int XMDF_EVENT_URL            =0x00000400;
    /** イベント種別：WAPミニブラウザ(TEL)のリンク */
    public static final int XMDF_EVENT_TEL            =0x00000800;
    /** イベント種別：WAPミニブラウザ(MAILTO)のリンク */
    public static final int XMDF_EVENT_MAILTO         =0x00001000;
    /** イベント種別：プリントパーミッションの配置ブロック*/
    public static final int XMDF_EVENT_PRINTPERMIT    =0x00002000;
    /** イベント種別：コピーパーミッションの配置ブロック*/
    public static final int XMDF_EVENT_COPYPERMIT     =0x00004000;
    /** イベント種別：コピーパーミッション-社内機間コピー 可のブロック*/
    public static final int XMDF_EVENT_CPINDEVONLY    =0x00008000;
    /** イベント種別：文字範囲選択のブロック*/
    public static final int XMDF_EVENT_CHARSELECT     =0x00010000;
    /**イベント種別：タイマーのコールバック呼び出し */
    public static final int XMDF_EVENT_TIMERPROC      =0x000000258;
    /**イベント種別：画像デコードのコールバック呼び出し*/
    public static final int XMDF_EVENT_DECODEIMAGE_CALLBACK =0x000000259;
	
	
    /**
     * コンストラクタ
     * @param eventExecType
     *            イベントの種別
     * @param contentsString
     *            イベントの内容文字列
     * @param inputType
     *            イベントの実行契機
     * @param eventTriggerString
     *            イベント実行条件
     * @throws IllegalArgumentException
     *             引数が不正な場合に発生。
     */
    public EventExecInfo(long eventExecType,
            String contentsString,
            short inputType,
            String eventTriggerString) {
        // The catch only rethrows. An IllegalArgumentException from ArgumentCheck therefore leaves
        // the constructor as it is thrown, and no instance is created.
        try {

            ArgumentCheck ack = ArgumentCheck.getInstance();

            // Zero (XMDF_EVENT_KIND_NONE) is not in the list passed below, so it is accepted here
            // without any check.
            if(eventExecType!=XMDF_EVENT_KIND_NONE) {
                // The (int) cast keeps only the low 32 bits of the long, so 0x100000001L is
                // checked as 0x00000001. Any exception thrown here stops construction before a
                // field is assigned.
                ack.checkflag((int)eventExecType, new int[] {XMDF_EVENT_EXEC, XMDF_EVENT_OTHERDISP,
                        XMDF_EVENT_IMAGE, XMDF_EVENT_ANIM, XMDF_EVENT_MASK, XMDF_EVENT_PLAYSOUND, XMDF_EVENT_PLAYMOVIE,
                        XMDF_EVENT_PLAYANIM, XMDF_EVENT_EDITBOX, XMDF_EVENT_LINKJUMP, XMDF_EVENT_URL, XMDF_EVENT_TEL,
                        XMDF_EVENT_MAILTO, XMDF_EVENT_PRINTPERMIT, XMDF_EVENT_COPYPERMIT, XMDF_EVENT_CPINDEVONLY,
                        XMDF_EVENT_CHARSELECT, XMDF_EVENT_TIMERPROC,XMDF_EVENT_DECODEIMAGE_CALLBACK});
            }

            // The trigger type follows the same pattern. XE_KEYINPUT_TYPE_NONE (0) bypasses the
            // check, and any other short is widened to int and checked against the trigger
            // constants 1, 2, 4 and 8, which are separate bits.
            if(inputType!=XE_KEYINPUT_TYPE_NONE) {
                ack.checkflag(inputType, new int[] {XE_KEYINPUT_TYPE_HIRAGANA,
                        XE_KEYINPUT_TYPE_ALPHABET, XE_KEYINPUT_TYPE_NUMBER,
                        XE_KEYINPUT_TYPE_KANJI});
            }

            // Fields are assigned only after both checks have returned. contentsString and
            // eventTriggerString are stored as given, with no null check.
            this.eventExecType = eventExecType;

            this.contentsString = contentsString;

            this.inputType = inputType;

            this.eventTriggerString = eventTriggerString;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * イベント種別を取得する
     * 
     * @return イベント種別を表す値
     */
    public long getEventExecType() {
        // Returns the long exactly as passed, including any high bits that the int cast ignored
        // during validation.
        return eventExecType;
    }

    /**
     * イベント内容を取得する
     * 
     * @return イベント内容
     */
    public String getContentsString() {
        // Can be null, because the constructor stores the string without checking it.
        return contentsString;
    }

    /**
     * イベントの実行契機を取得する
     * 
     * @return イベントの実行契機を表す値
     */
    public short getInputType() {
        // Either 0 or a value that passed the constructor's check against the four trigger
        // constants.
        return inputType;
    }

    /**
     * イベントの実行条件を取得する
     * 
     * @return イベントの実行条件
     */
    public String getEventTriggerString() {
        // Can be null, because the constructor accepts it unchecked.
        return eventTriggerString;
    }
}
