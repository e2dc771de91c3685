package jp.co.welrirel.android.xmdf.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for BookData. The BookData(Parcel) constructor does the actual field reading.
 */
final class BookDataCreator implements Parcelable.Creator {
    /**
     * ParcelからBookDataを生成します。
     * 
     * @param in 入力用Parcelオブジェクト
     * @return BookData データ
     */
    @Override
    public BookData createFromParcel(Parcel in) {
        return readBookData(in);
    }

    /**
     * BookData配列を作成します。
     * 
     * @param size 作成数
     * @return BookData配列
     */
    @Override
    public BookData[] newArray(int size) {
        return newBookDataArray(size);
    }

    /**
     * ParcelからBookDataを生成します。
     * 
     * @param in 入力用Parcelオブジェクト
     * @return BookData データ
     */
    public BookData readBookData(android.os.Parcel in) {
        return new BookData(in);
    }

    /**
     * BookData配列を作成します。
     * 
     * @param size 作成数
     * @return BookData配列
     */
    public BookData[] newBookDataArray(int size) {
        // Every slot of the new array starts as null.
        return new BookData[size];
    }

}
