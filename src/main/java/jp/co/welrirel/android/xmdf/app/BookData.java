/*
 * Holds the state needed to reopen a book: a bookmark, content path, password, two end-of-display
 * ints, and the selection length and mode. It carries that state across an Activity restart by
 * storing itself as a Parcelable in a Bundle. The static save and restore methods put it into and
 * take it from the Bundle, using a default key when none is given. Its fields go through the
 * private writeToParcel and readFromParcel methods, which must read and write the same fields in
 * the same order. The bookmark is written only when present, and a marker byte in front of it
 * tells the reader whether it follows.
 */
package jp.co.welrirel.android.xmdf.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.welrirel.android.xmdf.BookMark;

/**
 * 選択範囲μdliを含めた接続情報クラス保存再現</br>
 */
public class BookData implements Parcelable
{
    /** bookmarkなし */
    private static final byte NOT_SAVE_BOOKMARK = 0;
    /** bookmarkあり */
    private static final byte SAVE_BOOKMARK = 1;
    /** BookData保存再現キー */
    private static final String SAVE_SATTE_KEY = "BookDataSaveKey";

    //==========================================================================================
    // メンバ変数
    //==========================================================================================
    /** ブックマーク情報変数 */
    private BookMark mBookMark;

    /** コンテンツパス変数 */
    private String mContentsPath;

    /** パスワード変数 */
    private String mPassword;

    /** 終了時表示タイプ変数 */
    private int mOpenType;

    /** 終了時表示ステータス変数 */
    private int mStatus;

    /** 選択範囲文字数を保持する変数 */
    private int mSelectMaxLength;

    /** 選択状況を保持する変数 */
    private int mSelectMode;


    /**
     * コンストラクタ
     */
    public BookData(){}

    /**
     * ブックマーク情報を設定する。
     * @param bookmark ブックマーク情報
     */
    public void setBookMark(BookMark bookmark){
        // Stores the reference as given; a null here makes writeToParcel emit only the "no
        // bookmark" marker.
        mBookMark = bookmark;
    }

    /**
     * ブックマーク情報を取得する。
     * @return ブックマーク情報
     */
    public BookMark getBookMark(){
        return mBookMark;
    }

    /**
     * コンテンツパスを設定する。
     * @param contentsPath
     */
    public void setContentsPath(String contentsPath){
        mContentsPath = contentsPath;
    }

    /**
     * コンテンツパスを取得する。
     * @return コンテンツパス
     */
    public String getContentsPath(){
        return mContentsPath;
    }

    /**
     * パスワードを設定する。
     * @param password
     */
    public void setPassword(String password){
        mPassword = password;
    }

    /**
     * パスワードを取得する。
     * @return パスワード
     */
    public String getPassword(){
        return mPassword;
    }

    /**
     * 終了時表示タイプを設定する。
     * @param openType
     */
    public void setOpenType(int openType){
        mOpenType = openType;
    }

    /**
     * 終了時表示タイプを取得する。
     * @return openType
     */
    public int getOpenType(){
        return mOpenType;
    }

    /**
     * 終了時表示ステータスを設定する。
     * @param status
     */
    public void setStatus(int status){
        mStatus = status;
    }

    /**
     * 終了時表示ステータスを取得する。
     * @return status
     */
    public int getStatus(){
        return mStatus;
    }

    /**
     * 選択範囲文字数を設定する。
     * @param selectMaxLength
     */
    public void setSelectMaxLength(int selectMaxLength){
        mSelectMaxLength = selectMaxLength;
    }

    /**
     * 選択範囲文字数を取得する。
     * @return selectMaxLength
     */
    public int getSelectMaxLength(){
        return mSelectMaxLength;
    }

    /**
     * 選択状況を設定する。
     * @param selectMode
     */
    public void setSelectMode(int selectMode){
        mSelectMode = selectMode;
    }

    /**
     * 選択状況を取得する。
     * @return selectMode
     */
    public int getSelectMode(){
        return mSelectMode;
    }


    //==========================================================================================
    // Interface ParcelableのOverride
    //==========================================================================================
    /**
     * Parcelableの内容種別を返す。
     */
    @Override
    public int describeContents() {
        // 特殊な内容は含まない
        return 0;
    }

    /**
     * BookDataの内容の書き出しをwriteToParcelメソッドに代行させる。
     * @param parcel 内容を書き出すParcel
     * @param flags  PARCELABLE_WRITE_RETURN_VALUE等<br>
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags){
        // The flags argument is ignored; every field goes through the private overload, which
        // keeps the field order in one place.
        writeToParcel(parcel);
    }


    //==========================================================================================
    // static静的メンバ
    //==========================================================================================
    /**
     * 保存メソッド。<BR>
     * Activityのライフサイクルメソッドonsaveinstancestateで呼び出すメソッド<BR>
     * @param outState onsaveinstancestateで取得したバンドル
     * @param bookData 待避するブックデータ
     * @return 保存成功ならtrue、失敗ならfalse
     * @exception なし
     */
    public static final boolean save(Bundle outState, BookData bookData){
        // Delegates with a null key, so the entry is stored under SAVE_SATTE_KEY and must be read
        // back with restore(Bundle) or the same default.
        return save(outState, bookData, null);
    }

    /**
     * 保存メソッド。
     * Activityのライフサイクルメソッドonsaveinstancestateで呼び出すメソッド<BR>
     * @param outState onsaveinstancestateで取得したバンドル
     * @param bookData 待避するブックデータ
     * @param saveKey 保存用キー
     * @return 保存成功ならtrue、失敗ならfalse
     */
    public static final boolean save(Bundle outState, BookData bookData, String saveKey){
        // Stays false, and the Bundle is left untouched, when either the Bundle or the BookData is
        // null.
        boolean result = false;
        if(outState != null && bookData != null){
            // A null key falls back to the shared default, so two BookData saved into one Bundle
            // without keys overwrite each other.
            String key = (saveKey == null) ? SAVE_SATTE_KEY : saveKey;
            outState.putParcelable(key, bookData);
            result = true;
        }
        return result;
    }

    /**
     * 復元メソッド<BR>
     * Activityのライフサイクルメソッドonrestoreinstancestateで呼び出すメソッド<BR><BR>
     * @param savedInstanceState onrestoreinstancestateで取得したバンドル
     * @return 復元したBookData
     */
    public static final BookData restore(Bundle savedInstanceState){
        // Reads back under the default key, the counterpart of save(Bundle, BookData).
        return restore(savedInstanceState, null);
    }

    /**
     * 復元メソッド<BR>
     * @param savedInstanceState 復元バンドル
     * @param restoreKey 復元用キー
     * @return 復元したBookData
     */
    public static final BookData restore(Bundle savedInstanceState, String restoreKey){
        // Null is returned both when the Bundle is null and when nothing is stored under the key.
        BookData result = null;
        if(savedInstanceState != null){
            // The key must match the one passed to save, or the lookup finds nothing and the
            // result stays null.
            String key = (restoreKey == null) ? SAVE_SATTE_KEY : restoreKey;
            result = savedInstanceState.getParcelable(key);
        }
        return result;
    }

    //==========================================================================================
    // コンストラクタ
    //==========================================================================================
    /**
     * コンストラクタ<BR>
     * @param parcel 展開対象のParcel
     */
    BookData(Parcel parcel) {
        // Package-private, so only code in this package can rebuild an instance from a Parcel;
        // every field is filled from the Parcel's current read position.
        readFromParcel(parcel);
    }


    //==========================================================================================
    // 内部画面再構築実装メソッド
    //==========================================================================================
    /**
     * BookDataの内容をParcelに書き出す。<BR>
     * @param parcel 内容を書き出すParcel
     */
    private void writeToParcel(Parcel parcel){
        // A null Parcel writes nothing rather than failing.
        if(parcel != null){
            //書き込み順はreadFromParcelと合わせること
            parcel.writeString(this.mContentsPath);
            parcel.writeString(this.mPassword);

            parcel.writeInt(this.mOpenType);
            parcel.writeInt(this.mStatus);

            // 選択範囲文字数と選択状況
            parcel.writeInt(this.mSelectMaxLength);
            parcel.writeInt(this.mSelectMode);

            // One marker byte is written first so the reader knows whether the seven bookmark
            // values follow; without it, a missing bookmark could not be told apart from the next
            // data.
            if(this.mBookMark == null){
                parcel.writeByte(NOT_SAVE_BOOKMARK);
            }else{
                parcel.writeByte(SAVE_BOOKMARK);
                // The seven values are written in a fixed order (flow ID, char ID, block number,
                // offset, two section ints, user number) that readFromParcel replays exactly.
                parcel.writeLong(this.mBookMark.getFlowID());
                parcel.writeLong(this.mBookMark.getCharID());
                parcel.writeInt(this.mBookMark.getBlockNo());
                parcel.writeLong(this.mBookMark.getOffset());
                parcel.writeInt(this.mBookMark.getSecDirStartPos());
                parcel.writeInt(this.mBookMark.getSecClippingOffset());
                parcel.writeString(this.mBookMark.getUserNo());
            }
        }
    }

    /**
     * Parcelからすべてのメンバ変数を復元する。<BR>
     * @param parcel 展開対象のParcel
     */
    private void readFromParcel(Parcel parcel) {
        // A null Parcel leaves every field at its default: null strings, zero ints and no
        // bookmark.
        if(parcel != null){
            //書き込み時と同じデータの書き込み順、項目に沿って処理すること
            this.mContentsPath = parcel.readString();
            this.mPassword = parcel.readString();

            this.mOpenType = parcel.readInt();
            this.mStatus = parcel.readInt();

            // 選択範囲文字数と選択状況
            this.mSelectMaxLength = parcel.readInt();
            this.mSelectMode = parcel.readInt();

            // Any marker other than SAVE_BOOKMARK, including NOT_SAVE_BOOKMARK (0), leaves
            // mBookMark null and reads no further bytes.
            if(parcel.readByte() == SAVE_BOOKMARK){
                // A fresh BookMark is built here, so the restored object shares no bookmark
                // instance with the one that was saved.
                this.mBookMark = new BookMark();
                this.mBookMark.setFlowID(parcel.readLong());
                this.mBookMark.setCharID(parcel.readLong());
                this.mBookMark.setBlockNo(parcel.readInt());
                this.mBookMark.setOffset(parcel.readLong());
                // The two section values were written as ints and are narrowed back with a short
                // cast before being set.
                this.mBookMark.setSecDirStartPos((short)parcel.readInt());
                this.mBookMark.setSecClippingOffset((short)parcel.readInt());
                this.mBookMark.setUserNo(parcel.readString());
            }
        }
    }

    /**
     * ParcelからBookDataを生成するCreator<BR>
     */
    public static final Parcelable.Creator CREATOR = new BookDataCreator();
}
