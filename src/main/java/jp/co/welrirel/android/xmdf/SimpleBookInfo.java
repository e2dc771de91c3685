package jp.co.welrirel.android.xmdf;

/**
 * 単一コンテンツに関する情報のクラス<br>
 *
 */
public class SimpleBookInfo {

    /* ===========================================================
    * フィールド定義
    * =========================================================== */
    /** ファイル種別(不明) */
    public static final int FILETYPE_UNKNOWN = 0;
    
    /** ファイル種別(PNG) */
    public static final int FILETYPE_IMAGE_PNG = 1;

    /** ファイル種別(JPEG) */
    public static final int FILETYPE_IMAGE_JPEG = 2;

    /** ファイル種別(CCF) */
    public static final int FILETYPE_IMAGE_CCF = 3;

    /** 定義データフラグ(保護情報) */
    /** 保護なし */
    public static final int XE_PROTECT_FREE = 1;

    /** パスワード */
    public static final int XE_PROTECT_PASSWORD = 2;

    /** COCアプリ */
    public static final int XE_PROTECT_TICKET = 3;

    /** 鍵ファイル*/
    public static final int XE_PROTECT_KEYFILE = 5;

    /** その他 */
    public static final int XE_PROTECT_OTHER = 0;

    /** 定義データフラグ(ヘルプページ) */
    public static final int XE_STABLE_HELP_PAGE = 4;

    /** 定義データフラグ(検索インデックス種別) 空白 */
    public static final int XE_STABLE_KIND_BLANK = 16;

    /** 定義データフラグ(検索インデックス種別) 行末 */
    public static final int XE_STABLE_KIND_END = 8;

    /** 定義データフラグ(検索インデックス種別) 漢字 */
    public static final int XE_STABLE_KIND_KANJI = 128;

    /** 定義データフラグ(検索インデックス種別) 漢字以外 */
    public static final int XE_STABLE_KIND_NOKANJI = 64;

    /** 定義データフラグ(検索インデックス種別) 0～複数文字 */
    public static final int XE_STABLE_KIND_WILD = 32;

    
    /** 作品IDの種別 */
    private String idType;

    /** 作品ID */
    private String id;

    /** 作品名 */
    private String title;

    /** 著者名 */
    private String author;

    /** 出版社名 */
    private String publisher;

    /** 参照元WebページURI */
    private String url;

    /** 保護種別 */
    private short protectType;

    /** コンテンツ種別 */
    private String contentsType;

    /** アーカイブタイプ */
    private String archiveType;

    /** 注意書き */
    private String memo;

    /** デフォルトCSS */
    private String defaultCcs;

    /** 商品コード */
    private String productCode;

    /** 包含する前巻の商品コード */
    private String prevProductCode;

    /** 認証H/Pのクライアント名 */
    private String storeName;

    /** 作品紹介文 */
    private String introduction;

    /** 巻番号 */
    private String volumeNo;

    /** 画像表示領域横サイズ */
    private short displaySizeX;

    /** 画像表示領域縦サイズ */
    private short displaySizeY;

    /** サムネイル画像形式 */
    private long thumbnailImageType;

    /** サムネイル画像サイズ */
    private long thumbnailImageSize;

    /** サムネイル画像 */
    private byte[] thumbnailImage;

    /** ブックマーク使用フラグ */
    private boolean bookmarkFlag;

    /** 単語帳使用フラグ */
    private boolean wordBookFlag;

    /** ジャンプ検索ROOTフラグ */
    private boolean jumpSearchRootFlag;

    /** ジャンプ検索フラグ */
    private boolean jumpSearchFlag;

    /** フルテキスト検索フラグ */
    private boolean searchAllFlag;

    /** 文字入力テーブル数 */
    private short groupNum;

    /** テーブル種類 */
    private short[] tableKind;

    /** オリジナルインデックスのページID */
    private long[] pageID;

    /** 文字入力種別 */
    private short[] inputType;

    /** 絵文字・記号テーブルのリソースID */
    private String[] tableName;

    /** 絵文字・記号テーブルの短縮リソースID */
    private String[] shortTableName;

    /* ===========================================================
    * コンストラクタ
    * =========================================================== */
    /*
     * 単一コンテンツに関する情報のクラス<br>
     * <br/>
     * 
     * @param idType 作品IDの種別を示す文字列
     * @param id 作品IDを示す文字列
     * @param title 作品名を示す文字列
     * @param author 著者名を示す文字列
     * @param publisher 出版社名を示す文字列
     * @param url 参照元WebページURIを示す文字列
     * @param protectType 保護種別を示す値:<br>
     * 
     *            <ul>
     *            <li><code>XE_PROTECT_FREE:</code>保護なし</li>
     *            <li><code>XE_PROTECT_PASSWORD:</code>パスワード</li>
     *            <li><code>XE_PROTECT_TICKET:</code>COCアプリ</li>
     *            <li><code>XE_PROTECT_KEYFILE:</code>鍵ファイル</li>
     *            <li><code>XE_PROTECT_OTHER:</code>その他</li>
     *            </ul>
     * @param contentsType コンテンツ種別を示す文字列
     * @param archiveType アーカイブタイプを示す文字列
     * @param memo 注意書きを示す文字列
     * @param defaultCcs デフォルトCSSを示す文字列
     * @param productCode 商品コードを示す文字列
     * @param prevProductCode 包含する前巻の商品コードを示す文字列<br>
     *            複数商品コードは、半角スペース区切りの文字列で指定する
     * @param storeName 認証H/Pのクライアント名を示す文字列
     * @param introduction 作品紹介文を示す文字列
     * @param volumeNo 巻番号を示す文字列
     * @param displaySizeX 画像表示領域の横サイズを示す値:<br>
     *            (-32768<=displaySizeX<=32767)
     * @param displaySizeY 画像表示領域の縦サイズを示す値:<br>
     *            (-32768<=displaySizeY<=32767)
     * @param thumbnailImageType サムネイル画像のファイル形式を示す値:<br>
     * 
     *            <ul>
     *            <li><code>FILETYPE_UNKNOWN:</code>不明</li>
     *            <li><code>FILETYPE_IMAGE_PNG:</code>PNG形式</li>
     *            <li><code>FILETYPE_IMAGE_JPEG:</code>JPEG形式</li>
     *            <li><code>FILETYPE_IMAGE_CCF:</code>CCF形式</li>
     *            </ul>
     * @param thumbnailImageSize サムネイル画像のバイト数を示す値:0 以上の値
     * @param thumbnailImage サムネイル画像(NULLでもよい)
     * @param bookmarkFlag 本文コンテンツ内にブックマークが存在する場合は true<br>
     *            存在しない場合は false
     * @param wordBookFlag 本文コンテンツ内に単語帳が存在する場合は true<br>
     *            存在しない場合は false
     * @param jumpSearchRootFlag ジャンプ検索ROOTフラグ
     * @param jumpSearchFlag ジャンプ検索フラグ
     * @param searchAllFlag フルテキスト検索フラグ
     * @param groupNum 文字入力テーブルの数を示す値 : (0 <= groupNum <=32767)
     * @param tableKind テーブル種類を示す配列 : 添え字はgroupNum-1まで<br>
     *            有効値は以下のとおり <br>
     *            XE_STABLE_KIND_KANJI 漢字の検索<br>
     *            XE_STABLE_KIND_NOKANJI 漢字以外の検索<br>
     *            XE_STABLE_KIND_WILD 0～複数文字<br>
     *            XE_STABLE_KIND_BLANK 空白<br>
     *            XE_STABLE_KIND_END 行末 [漢字以外の場合]<br>
     *            XE_STABLE_HELP_PAGE HELPに飛ぶ[漢字以外の場合]
     * @param pageID オリジナルインデックスのページIDを示す配列 : 添え字はgroupNum-1まで
     * @param inputType 文字入力種別を示す配列 : 添え字はgroupNum-1まで<br>
     *            文字入力種別ごとの定義値を以下に示す<br>
     *            <br>
     *            <ul>
     *            <li><code>XE_IPMETHOD_DIGIT:</code> 数字のみ</li>
     *            <li><code>XE_IPMETHOD_PASSWORD:</code> パスワード（隠し方式）</li>
     *            <li><code>XE_IPMETHOD_JP12KEY_KANA:</code> かな４列</li>
     *            <li><code>XE_IPMETHOD_JP12KEY_KANA_ROMAN:</code> かな／英数４列</li>
     *            <li><code>XE_IPMETHOD_JP12KEY_KATAKANA:</code> カナテンキー</li>
     *            </ul>
     * @param tableName 絵文字・記号テーブルのリソースIDを示す配列 : 添え字はgroupNum-1まで<br>
     *            <br>
     * @param shortTableName 絵文字・記号テーブルの短縮リソースIDを示す配列 : 添え字はgroupNum-1まで<br>
     *            <br>
     * <br>
     * 
     * @exception IllegalArgumentException
     *                範囲外の値を指定した場合
     *                <ul>
     *
     *                <li>groupNumに(0 <= groupNum <=32767)の範囲外の値を指定した場合</li>
     *
     *                <li>tableKindに 有効値の範囲外の値を指定した場合</li>
     *                </ul>
     * @exception NullPointerException
     *                引数がNULLの場合<br>
     * <br> */
    public SimpleBookInfo(String idType, String id, String title,
            String author, String publisher, String url, short protectType,
            String contentsType, String archiveType, String memo,
            String defaultCcs, String productCode, String prevProductCode,
            String storeName, String introduction, String volumeNo,
            short displaySizeX, short displaySizeY, long thumbnailImageType,
            long thumbnailImageSize, byte[] thumbnailImage,
            boolean bookmarkFlag, boolean wordBookFlag,
            boolean jumpSearchRootFlag, boolean jumpSearchFlag,
            boolean searchAllFlag, short groupNum, short tableKind[],
            long pageID[], short inputType[], String tableName[],
            String shortTableName[]) {
        // Checks run in a fixed order: protection type, display sizes, thumbnail type and size,
        // group count, then each array against groupNum. The catch rethrows
        // IllegalArgumentException unchanged, so a failed check reaches the caller as is and no
        // field is assigned.
        try {
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 保護種別のチェック。
            int defineTbl[] = {
                    XE_PROTECT_FREE, XE_PROTECT_PASSWORD,
                    XE_PROTECT_TICKET, XE_PROTECT_KEYFILE, XE_PROTECT_OTHER
            };
            // protectType is accepted only as one of the five XE_PROTECT values 1, 2, 3, 5 and 0.
            // The value 4 is not among them, and 0 means "other", not "no protection".
            chk.checkdefineFlag(protectType, defineTbl);

            // 表示領域の確認。
            chk.check(-32768, 32767, displaySizeX );
            chk.check(-32768, 32767, displaySizeY);
            // サムネイル画像形式のチェック。
            int defineTbl2[] = {
                    0, 1, 2, 3
            };
            // The allowed values 0 to 3 are the FILETYPE constants UNKNOWN, PNG, JPEG and CCF,
            // compared after the long is cast to int. The size bound that follows is 2147483647 +
            // 2147483648 = 4294967295, the largest unsigned 32-bit value.
            chk.checkdefineFlag((int)thumbnailImageType, defineTbl2);
            // サムネイル画像バイト数のチェック。
            chk.check(0L, 2147483647L + 2147483648L, thumbnailImageSize);
            // テーブルグループ数のチェック。
            chk.check(0, 32767, groupNum);
            // groupNum is first limited to 0..32767, which for a short rejects only negative
            // values. When groupNum is 0, none of the five arrays is examined, so they may be null
            // or of any length and are stored exactly as given.
            if (groupNum != 0) {
                // 引数の配列の数チェック。
                if (chk.checkCount(tableKind.length, groupNum)) {
                    // テーブル種類のチェック。
                    int defineTbl3[] = {
                            128, 64, 32, 16, 8, 4
                    };
                    // tableKind entries are validated against 128, 64, 32, 16, 8 and 4. These are
                    // the values of XE_STABLE_KIND_KANJI, NOKANJI, WILD, BLANK, END and
                    // XE_STABLE_HELP_PAGE. The contents are examined only when checkCount returns
                    // true for the length.
                    chk.checkflag(tableKind, defineTbl3);
                }
                // Page IDs use the same 0 to 4294967295 bound as the thumbnail size, an unsigned
                // 32-bit range held in a long.
                if (chk.checkCount(pageID.length, groupNum)) {
                    // オリジナルインデックスのページIDのチェック。
                    chk.check(0L, 2147483647L + 2147483648L, pageID);
                }
                if (chk.checkCount(inputType.length, groupNum)) {
                    // 入力種別のチェック。
                    int defineTbl4[] = {
                            1, 2, 4, 8
                    };
                    // inputType entries are validated against 1, 2, 4 and 8. For tableName and
                    // shortTableName, only the length is compared with groupNum; their strings are
                    // never examined.
                    chk.checkflag(inputType, defineTbl4);
                }
                // 絵文字テーブルのリソースIDのチェック。
                chk.checkCount(tableName.length, groupNum);
                // 絵文字テーブルの短縮リソースIDのチェック。
                chk.checkCount(shortTableName.length, groupNum);
            }

            // Fields are assigned only after every check has passed. Strings and arrays are kept
            // by reference, so later changes the caller makes to the arrays show through the
            // getters.
            this.idType = idType;
            this.id = id;
            this.title = title;
            this.author = author;
            this.publisher = publisher;
            this.url = url;
            this.protectType = protectType;
            this.contentsType = contentsType;
            this.archiveType = archiveType;
            this.memo = memo;
            this.defaultCcs = defaultCcs;
            this.productCode = productCode;
            this.prevProductCode = prevProductCode;
            this.storeName = storeName;
            this.introduction = introduction;
            this.volumeNo = volumeNo;
            this.displaySizeX = displaySizeX;
            this.displaySizeY = displaySizeY;
            this.thumbnailImageType = thumbnailImageType;
            this.thumbnailImageSize = thumbnailImageSize;
            // thumbnailImage is not checked at all. It may be null, and its length is never
            // compared with thumbnailImageSize.
            this.thumbnailImage = thumbnailImage;
            this.bookmarkFlag = bookmarkFlag;
            this.wordBookFlag = wordBookFlag;
            this.jumpSearchRootFlag = jumpSearchRootFlag;
            this.jumpSearchFlag = jumpSearchFlag;
            this.searchAllFlag = searchAllFlag;
            this.groupNum = groupNum;
            this.tableKind = tableKind;
            this.pageID = pageID;
            this.inputType = inputType;
            this.tableName = tableName;
            this.shortTableName = shortTableName;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /* ===========================================================
    * getメソッド
    * =========================================================== */
    /**
     * 作品IDの種別を取得する。
     * 
     * @return 作品IDの種別を示す文字列
     * 
     */
    public String getIDType() {
        return idType;
    }

    /**
     * 作品IDを取得する。
     * 
     * @return 作品IDを示す文字列
     * 
     */
    public String getID() {
        return id;
    }

    /**
     * 作品名を取得する。
     * 
     * @return 作品名を示す文字列
     * 
     */
    public String getTitle() {
        return title;
    }

    /**
     * 著者名を取得する。
     * 
     * @return 著者名を示す文字列
     * 
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 出版社名を取得する。
     * 
     * @return 出版社名を示す文字列
     * 
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * 参照元WebページURIを取得する。
     * 
     * @return 参照元WebページURIを示す文字列
     * 
     */
    public String getURL() {
        return url;
    }

    /**
     * 保護種別を取得する。
     * 
     * @return 保護種別を示す値:<br>
     * <ul>
     * <li><code>XE_PROTECT_FREE:</code>保護なし</li>
     * <li><code>XE_PROTECT_PASSWORD:</code>パスワード</li>
     * <li><code>XE_PROTECT_TICKET:</code>COCアプリ</li>
     * <li><code>XE_PROTECT_KEYFILE:</code>鍵ファイル</li>
     * <li><code>XE_PROTECT_OTHER:</code>その他</li>
     * </ul>
     * 
     */
    public short getProtectType() {
        return protectType;
    }

    /**
     * コンテンツ種別を取得する。
     * 
     * @return コンテンツ種別を示す文字列
     * 
     */
    public String getContentsType() {
        return contentsType;
    }

    /**
     * アーカイブタイプを取得する。
     * 
     * @return アーカイブタイプを示す文字列
     * 
     */
    public String getArchiveType() {
        return archiveType;
    }

    /**
     * 注意書きを取得する。
     * 
     * @return 注意書きを示す文字列
     * 
     */
    public String getMemo() {
        return memo;
    }

    /**
     * デフォルトCSSを取得する。
     * 
     * @return デフォルトCSSを示す文字列
     * 
     */
    public String getDefaultCss() {
        return defaultCcs;
    }

    /**
     * 商品コードを取得する。
     * 
     * @return 商品コードを示す文字列
     * 
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * 包含する前巻の商品コードを取得する。
     * 
     * @return 包含する前巻の商品コードを示す文字列<br>
     *          複数商品コードは、半角スペース区切りの文字列で取得する
     * 
     */
    public String getPrevProductCode() {
        return prevProductCode;
    }

    /**
     * 認証H/Pのクライアント名を取得する。
     * 
     * @return 認証H/Pのクライアント名を示す文字列
     * 
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * 作品紹介文を取得する。
     * 
     * @return 作品紹介文を示す文字列
     * 
     */
    public String getIntroduction() {
        return introduction;
    }

    /**
     * 巻番号を取得する。
     * 
     * @return 巻番号を示す文字列
     * 
     */
    public String getVolumeNo() {
        return volumeNo;
    }

    /**
     * 画像表示領域の横サイズを取得する。
     * 
     * @return 画像表示領域の横サイズを示す値:<br>
     *            (-32768<=displaySizeX<=32767)
     * 
     */
    public short getDisplaySizeX() {
        return displaySizeX;
    }

    /**
     * 画像表示領域の縦サイズを取得する。
     * 
     * @return 画像表示領域の縦サイズを示す値:<br>
     *            (-32768<=displaySizeY<=32767)
     * 
     */
    public short getDisplaySizeY() {
        return displaySizeY;
    }

    /**
     * サムネイル画像のファイル形式を取得する。
     * 
     * @return サムネイル画像のファイル形式を示す値:<br>
     * <ul>
     *            <li><code>FILETYPE_UNKNOWN:</code>不明</li>
     *            <li><code>FILETYPE_IMAGE_PNG:</code>PNG形式</li>
     *            <li><code>FILETYPE_IMAGE_JPEG:</code>JPEG形式</li>
     *            <li><code>FILETYPE_IMAGE_CCF:</code>CCF形式</li>
     * </ul>
     * 
     */
    public long getThumbnailImageType() {
        return thumbnailImageType;
    }

    /**
     * サムネイル画像のバイト数を返す。
     * 
     * @return サムネイル画像のバイト数を示す値:0 以上の値
     * 
     */
    public long getThumbnailImageSize() {
        return thumbnailImageSize;
    }

    /**
     * サムネイル画像を返す。
     * 
     * @return サムネイル画像(NULLの場合もある)
     * 
     */
    public byte[] getThumbnailImage() {
        // Returns the stored array itself, so writing into it changes this object's thumbnail and
        // the caller's original array.
        return thumbnailImage;
    }

    /**
     * 本文コンテンツにブックマークがあるかどうかを返す。
     * 
     * @return 本文コンテンツ内にブックマークが存在する場合は true<br>
     *            存在しない場合は false
     * 
     */
    public boolean getBookmarkFlag() {
        return bookmarkFlag;
    }

    /**
     * 本文コンテンツに単語帳があるかどうかを返す。
     * 
     * @return 本文コンテンツ内に単語帳が存在する場合は true<br>
     *            存在しない場合は false
     * 
     */
    public boolean getWordBookFlag() {
        return wordBookFlag;
    }

    /**
     * ジャンプ検索ROOTフラグを取得する
     * 
     * @return ジャンプ検索ROOTフラグ
     * 
     */
    public boolean getJumpSearchRootFlag () {
        return jumpSearchRootFlag;
    }

    /**
     * ジャンプ検索フラグを取得する
     * 
     * @return ジャンプ検索フラグ
     * 
     */
    public boolean getJumpSearchFlag () {
        return jumpSearchFlag;
    }

    /**
     * フルテキスト検索フラグを取得する
     * 
     * @return フルテキスト検索フラグ
     * 
     */
    public boolean getSearchAllFlag () {
        return searchAllFlag;
    }

    /**
     * 文字入力テーブルの数を取得する。<br>
     * <br>
     * 
     * @return 0 以上の値が返る
     * 
     */
    public short getGroupNum() {
        return groupNum;
    }

    /**
     * テーブル種類を取得する。<br>
     * <br>
     * 
     * @param idx
     *            取得するテーブル種類の添え字 : (0<=idx<=groupNum-1)
     * @return テーブル種類<br>
     *            以下の場合がある。<br>
     *            XE_STABLE_KIND_KANJI 漢字の検索<br>
     *            XE_STABLE_KIND_NOKANJI 漢字以外の検索<br>
     *            XE_STABLE_KIND_WILD 0～複数文字<br>
     *            XE_STABLE_KIND_BLANK 空白<br>
     *            XE_STABLE_KIND_END 行末 [漢字以外の場合]<br>
     *            XE_STABLE_HELP_PAGE HELPに飛ぶ[漢字以外の場合]
     * @exception IllegalArgumentException
     *                idxに範囲外の値を指定した場合<br>
     * <br>
     * 
     */
    public short getTableKind(short idx) {
        try {
            // The index is bounded by the stored array's length, not by groupNum. If the array was
            // stored as null, which is possible when groupNum is 0, reading its length throws
            // NullPointerException, and the catch does not intercept it.
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 添字の有効確認。
            chk.checkCountFn(tableKind.length, idx);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        // idx is a short, so at most 32767 entries are reachable, matching the upper limit
        // accepted for groupNum.
        return tableKind[idx];
    }

    /**
     * オリジナルインデックスのページIDを取得する。<br>
     * <br>
     * 
     * @param idx
     *            取得するオリジナルインデックスのページIDの添え字
     * @return オリジナルインデックスのページID
     * @exception IllegalArgumentException
     *                idxに範囲外の値を指定した場合<br>
     * <br>
     * 
     */
    public long getPageID(short idx) {
        try {
            // Same rule as getTableKind: the bound is pageID.length, and a null array gives
            // NullPointerException instead of IllegalArgumentException.
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 添字の有効確認。
            chk.checkCountFn(pageID.length, idx);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return pageID[idx];
    }

    /**
     * 文字入力種別を取得する。<br>
     * <br>
     * 
     * @param idx
     *            取得する文字入力種別の添え字 : (0<=idx<=groupNum-1)
     * @return 文字入力種別を示す値:<br>
     * 
     *         <ul>
     *         <li><code>XE_IPMETHOD_DIGIT:</code>数字のみ</li>
     *         <li><code>XE_IPMETHOD_PASSWORD:</code>パスワード（隠し方式）</li>
     *         </ul>
     * @exception IllegalArgumentException
     *                idxに範囲外の値を指定した場合<br>
     * <br>
     * 
     */
    public short getInputType(short idx) {
        try {
            // Same rule as getTableKind: the bound is inputType.length, and a null array gives
            // NullPointerException.
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 添字の有効確認。
            chk.checkCountFn(inputType.length, idx);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return inputType[idx];
    }

    /**
     * 絵文字・記号テーブルのリソースIDを取得する。<br>
     * <br>
     * 
     * @param idx
     *            取得する絵文字・記号テーブルのリソースIDの添え字
     * @return 絵文字・記号テーブルのリソースID
     * @exception IllegalArgumentException
     *                idxに範囲外の値を指定した場合<br>
     * <br>
     * 
     */
    public String getTableName(short idx) {
        try {
            // Same rule as getTableKind: the bound is tableName.length, and a null array gives
            // NullPointerException. Stored elements may themselves be null, since they were never
            // checked.
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 添字の有効確認。
            chk.checkCountFn(tableName.length, idx);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return tableName[idx];
    }

    /**
     * 絵文字・記号テーブルの短縮リソースIDを取得する。<br>
     * <br>
     * 
     * @param idx
     *            取得する絵文字・記号テーブルの短縮リソースIDの添え字
     * @return 絵文字・記号テーブルの短縮リソースID
     * @exception IllegalArgumentException
     *                idxに範囲外の値を指定した場合<br>
     * <br>
     * 
     */
    public String getShortTableName(short idx) {
        try {
            // Same rule as getTableKind: the bound is shortTableName.length, and a null array
            // gives NullPointerException. Elements were never checked.
            ArgumentCheck chk = ArgumentCheck.getInstance();
            // 添字の有効確認。
            chk.checkCountFn(shortTableName.length, idx);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return shortTableName[idx];
    }
}
