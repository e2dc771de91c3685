package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookConfigDao;

/**
 * t_book_configへのアクセスを提供するクラス。
 */
public class T_BookConfig {
	/** 設定情報のキー「文字サイズ」 */
	public static final int KEY_SIZE = 1;
	/** 設定情報のキー「縦横」 */
	public static final int KEY_DIRECTION = 2;
	/** 設定情報のキー「行間隔」 */
	public static final int KEY_LINE_PICTCH = 3;
	/** 設定情報のキー「ルビ表示」 */
	public static final int KEY_RUBY = 4;
	/** 設定情報のキー「太字」 */
	public static final int KEY_BOLD = 5;
	/** 設定情報のキー「フィット」 */
	public static final int KEY_FIT = 6;
	/** 設定情報のキー「モチタイプ」 */
	public static final int KEY_MOTITYPE = 7;
	/** 設定情報のキー「文字ピッチ」 */
	public static final int KEY_CHAR_PITCH = 8;
	/** 設定情報のキー「余白」 */
	public static final int KEY_MARGIN = 9;
	/** 設定情報のキー「画面拡大」 */
	public static final int KEY_MAGNIFY = 10;
	/** 設定情報のキー「ハードウェアバイブレーション」 */
	public static final int KEY_HARDWARE_VIB = 11;
	/** 設定情報のキー「表示文字色」 */
	public static final int KEY_FG_COLOR = 12;
	/** 設定情報のキー「背景色」 */
	public static final int KEY_BG_COLOR = 13;
	/** 設定情報のキー「リンク設定色」 */
	public static final int KEY_LK_COLOR = 14;
	/** 設定情報のキー「バックライト点滅」 */
	public static final int KEY_BACKLIGHT = 15;
	/** 設定情報のキー「テロップ」 */
	public static final int KEY_TELOP_RATE = 16;
	/** 設定情報のキー「音声の音量」 */
	public static final int KEY_VOLUME = 17;
	/** 設定情報のキー「フォント」 */
	public static final int KEY_FONT = 18;
	/** 設定情報のキー「文字サイズのインデックス」 */
	public static final int KEY_SIZE_INDEX = 19;
	/** 設定情報のキー「ネットワーク辞書アイコン取得完了」 */
	private static final int KEY_INSER_NET_DICT_COMPLETE = Integer.MAX_VALUE;

	/** 設定値のTRUE */
	public static final int VALUE_TRUE_INT = 1;
	/** 設定値のFALSE */
	public static final int VALUE_FALSE_INT = 0;

	private T_BookConfigDao mBookConfigDao = null;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param database
	 *            DB書き込みオブジェクト
	 */
	public T_BookConfig(SQLiteDatabase database) {
		mBookConfigDao = new T_BookConfigDao(database);
	}

	/**
	 * 引数に一致するデータを削除して、新規レコード挿入を行います。</BR> 引数を共通の設定とする。
	 * 
	 * @param key
	 *            キーを指定
	 * @param value
	 *            値を入力
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(int key, Integer value) {
		long rows = 0;
		// Delete and insert share one transaction, so each key keeps a single common row and a
		// failed insert keeps the old value.
		mBookConfigDao.begin();
		try {
			delete(key);
			// A null value throws here. Commit is then never reached, so the preceding delete is
			// not kept.
			rows = mBookConfigDao.insert(key, value.intValue());
			mBookConfigDao.commit();
		} finally {
			mBookConfigDao.end();
		}
		return rows;
	}

	/**
	 * 引数に一致するデータを削除して、新規レコード挿入を行います。</BR>
	 * 引数を共通ではない設定とする(contentId別の設定)。
	 * 
	 * @param key
	 *            キーを指定
	 * @param value
	 *            値を入力
	 * @param contentId
	 *            コンテンツID
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(int key, Integer value, String contentId) {
		long rows = 0;
		mBookConfigDao.begin();
		try {
			// The count covers every key of this contentId, not just this one. With no rows at all
			// there is nothing to delete.
			int count = getCount(contentId);
			if (count > 0) {
				delete(key, contentId);
			}
			// If the content has rows but none for this key, the delete above removes nothing and
			// the insert just adds the row.
			rows = mBookConfigDao.insert(key, value.intValue(), contentId);
			mBookConfigDao.commit();
		} finally {
			mBookConfigDao.end();
		}
		return rows;
	}

	/**
	 * 引数に一致するデータを削除して、新規レコード挿入を行います。</BR> 引数を共通の設定とする。
	 * 
	 * @param key
	 *            キーを指定
	 * @param value
	 *            値を入力
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(int key, boolean value) {
		// Booleans are stored as 1 for true and 0 for false.
		return insert(key, Integer.valueOf(getBool(value)));
	}

	/**
	 * 引数に一致するデータを削除して、新規レコード挿入を行います。</BR>
	 * 引数を共通ではない設定とする(contentId別の設定)。
	 * 
	 * @param key
	 *            キーを指定
	 * @param value
	 *            値を入力
	 * @param contentId
	 *            コンテンツID
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(int key, boolean value, String contentId) {
		return insert(key, Integer.valueOf(getBool(value)), contentId);
	}

	/**
	 * 引数キーのデータを削除します。</BR> 共通の設定を削除します。
	 * 
	 * @param key
	 *            キーを指定
	 * @return long 削除したレコード数が返ります。
	 */
	public long delete(int key) {
		return mBookConfigDao.delete(key);
	}

	/**
	 * 引数キーのコンテンツIDのデータを削除します。</BR> 共通ではない設定を削除します(contentId別の設定)。
	 * 
	 * @param key
	 *            キーを指定
	 * @param contentId
	 *            コンテンツID
	 * @return long 削除したレコード数が返ります。
	 */
	public long delete(int key, String contentId) {
		return mBookConfigDao.delete(key, contentId);
	}

	/**
	 * キーに一致したデータを取得します。</BR> 共通の設定を取得する。
	 * 
	 * @param key
	 *            キーを指定
	 * @return int int型で設定値を返します。
	 */
	public int read(int key) {
		return mBookConfigDao.read(key);
	}

	/**
	 * キーとコンテンツIDに一致したデータを取得します。</BR> 共通ではない設定を取得します(contentId別の設定)。
	 * 
	 * @param key
	 *            キーを指定
	 * @param contentId
	 *            コンテンツID
	 * @return int int型で設定値を返します。
	 */
	public int read(int key, String contentId) {
		return mBookConfigDao.read(key, contentId);
	}

	/**
	 * 以前のバージョン保存されていた縦横情報を取得します
	 * 
	 * @return int int型で縦横情報を返します
	 */
	public int readKeyDirectionFromPrevVer() {
		return mBookConfigDao.readKeyDirectionPrev();
	}

	/**
	 * 以前のバージョン保存されていた縦横情報を削除します
	 * 
	 */
	public void deleteDirectionFromPrevVer() {
		mBookConfigDao.deleteConfigKeyDirFromPrevVer();
	}

	/**
	 * 指定されたKeyに対応した設定値を返します。
	 * 
	 * @param key
	 *            KEY_SIZE、KEY_DIRECTION 等
	 * @return 指定されたKeyに対応した設定値 TRUEやFALSEの場合、BOOLean型で返します。
	 */
	public boolean readBoolean(int key) {
		// Only a stored 1 reads as true; every other value, 0 included, gives false.
		return getBoolValue(read(key));
	}

	/**
	 * contentIdのレコードを全件取得します。
	 * 
	 * @param contentId
	 * @return FontInfo 格納した表示設定情報
	 */
	public FontInfo read(String contentId) {
		return getFontInfo(mBookConfigDao.readAll(contentId));
	}

	/**
	 * 引数のコンテンツ-IDのデータ件数を取得します。</BR> 共通の設定を取得する(contentId別の設定)。
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @return int データ件数
	 */
	public int getCount(String contentId) {
		// The cursor is closed as soon as its row count is taken.
		Cursor cursor = mBookConfigDao.readAll(contentId);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 引数のコンテンツ-IDのデータ件数を取得します。</BR> 共通の設定を取得する(contentId別の設定)。
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @return int データ件数
	 */
	public int getCountByContentId(String contentId) {
		Cursor cursor = mBookConfigDao.readByContentId(contentId);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 共通設定データ数を取得します。
	 * 
	 * @return int データ件数
	 */
	public int getCommonCount() {
		Cursor cursor = mBookConfigDao.readCommon();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * ネットワーク辞書ICON取得完了を登録します（内部設定データとして）
	 * 
	 * @param isCompleted
	 *            true:完了 false:未完
	 */
	public void setIsNetDictIconCompletion(boolean isCompleted) {
		// Integer.MAX_VALUE lies outside the display keys 1 to 19. It never collides with them,
		// and getFontInfo drops it in its default branch.
		insert(KEY_INSER_NET_DICT_COMPLETE, isCompleted);
	}

	/**
	 * ネットワーク辞書ICON取得が完了しているか否かを取得します
	 * 
	 * @return true:完了 false:未完
	 */
	public boolean isNetDictIconCompletion() {
		return readBoolean(KEY_INSER_NET_DICT_COMPLETE);
	}

	/**
	 * 表示設定情報の取得。
	 * 
	 * @param cursor
	 *            Cursor
	 * @return FontInfo 格納した表示設定情報
	 */
	private static FontInfo getFontInfo(Cursor cursor) {
		FontInfo value = new FontInfo();
		final int rowSize = cursor.getCount();
		// Rows are applied in cursor order, so a key that appears twice ends with the later value.
		// An empty cursor gives a FontInfo with its defaults.
		cursor.moveToFirst();
		for (int i = 0; i < rowSize; i++) {
			final int _key = cursor.getInt(cursor.getColumnIndex("key"));
			final int _value = cursor.getInt(cursor
					.getColumnIndex("value"));
			DebugLog.info("SHARP_XMDF", "[T_BookConfig#getFontInfo()] **** _key=" + _key); //$NON-NLS-1$
			switch (_key) {
			case KEY_SIZE:
				DebugLog.info("SHARP_XMDF", "[T_BookConfig#getFontInfo()] KEY_SIZE=" + _value); //$NON-NLS-1$
				// The byte cast keeps only the low 8 bits. For example, 300 is stored as 44.
				value.setCharSizeIndex((byte) _value);
				break;
			case KEY_DIRECTION:
				DebugLog.info("SHARP_XMDF", "[T_BookConfig#getFontInfo()] KEY_DIRECTION>>>>>=" + _value); //$NON-NLS-1$

				value.setDirection(getBoolValue(_value));
				break;
			case KEY_LINE_PICTCH:
				value.setLinePitch(_value);
				break;
			case KEY_RUBY:
				DebugLog.info("SHARP_XMDF", "[T_BookConfig#getFontInfo()] setRubyFlag>>>>>=" + _value); //$NON-NLS-1$
				value.setRubyFlag(getBoolValue(_value));
				// The text ruby flag becomes 2 whenever a ruby row exists, whatever its value.
				value.setTextRubyFlag((byte) 2);
				break;
			case KEY_BOLD:
				value.setBoldFlag(getBoolValue(_value));
				break;
			case KEY_FIT:
				value.setFitFlag(getBoolValue(_value));
				break;
			case KEY_MOTITYPE:
				value.setMotiTypeFlag(getBoolValue(_value));
				break;
			case KEY_CHAR_PITCH:
				value.setCharPitch(_value);
				break;
			case KEY_MARGIN:
				value.setMargin(_value);
				break;
			case KEY_MAGNIFY:
				DebugLog.info("SHARP_XMDF", "[T_BookConfig#getFontInfo()] KEY_MAGNIFY=" + _value); //$NON-NLS-1$
				value.setMagnifyRate(_value);
				break;
			case KEY_HARDWARE_VIB:
				value.setHardwareVibrationFlag(getBoolValue(_value));
				break;
			case KEY_FG_COLOR:
				value.setForegroundColor(_value);
				break;
			case KEY_BG_COLOR:
				value.setBackgroundColor(_value);
				break;
			case KEY_LK_COLOR:
				value.setLinkColor(_value);
				break;
			case KEY_BACKLIGHT:
				value.setBacklightBlinkFlag(getBoolValue(_value));
				break;
			case KEY_TELOP_RATE:
				value.setTelopRate(_value);
				break;
			// KEY_VOLUME, KEY_FONT, KEY_SIZE_INDEX and the internal completion key are not copied
			// into FontInfo.
			default:
				break;
			}
			cursor.moveToNext();
		}
		// The cursor passed in is closed here, so callers must not use it afterwards.
		cursor.close();
		return value;
	}

	/**
	 * データベースから抽出したBooleanの設定値からxmdfで使用されるboolean値を取得します。
	 * 
	 * @param value
	 *            Booleanの設定値（VALUE_TRUE_INT or VALUE_FALSE_INT）
	 * @return xmdfで使用されるboolean値
	 */
	private static boolean getBoolValue(int value) {
		return value == VALUE_TRUE_INT;
	}

	/**
	 * xmdfで使用されるboolean値をdb保存用の値に変換して返します
	 * 
	 * @param value
	 *            xmdfで使用されるboolean値
	 * @return db保存用の値
	 */
	private static int getBool(boolean value) {
		return value ? VALUE_TRUE_INT : VALUE_FALSE_INT;
	}
}
