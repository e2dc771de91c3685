/*
 * Holds one font name with either a ready Typeface or a font file path, and resolves the typeface
 * lazily on first request. A path is loaded with Typeface.createFromFile only if the file exists.
 * When there is no path, no file, or loading fails, Typeface.DEFAULT is cached instead. Later
 * calls return the cached value without touching the file again.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

/** フォントの情報を保持する */
class FontFaceHolder {
    final XmdfFontInfo fontInfo;
    /** フォント名 */
    String fontName = "";
    /** フォントファイルのパス */
    private String filePath = "";

    /** フォントのタイプフェイス */
    private Typeface typeface = null;

    /**
     * コンストラクタ
     * 
     * @param fontName
     *            フォント名
     * @param typeface
     *            タイプフェイス
     */
    FontFaceHolder(XmdfFontInfo fontInfo,  String fontName, Typeface typeface) {
        super();
        this.fontInfo = fontInfo;
        this.fontName = fontName;
        this.typeface = typeface;
    }

    /**
     * コンストラクタ
     * 
     * @param fontName
     *            フォント名
     * @param fontPath
     *            フォントファイルのパス
     */
    FontFaceHolder(XmdfFontInfo fontInfo,  String fontName, String fontPath) {
        super();
        this.fontInfo = fontInfo;
        this.fontName = fontName;
        this.filePath = fontPath;
    }

    /**
     * タイプフェイスを取得
     * 
     * @return タイプフェイス
     */
    final Typeface getTypeface() {

        // Whatever is resolved first, the default fallback included, is kept. A font file that
        // appears later is therefore never loaded by this holder.
        if (typeface == null) {
            // ファイル名を指定されていた場合
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // ファイルが存在する場合
                if (file.exists()) {
                    // タイプフェイスを生成
                    try {
                        // A failed load is turned into null here so that it falls through to the
                        // default rather than propagating.
                        typeface = Typeface.createFromFile(file);
                    } catch (Exception e) {
                        typeface = null;
                    }
                    // タイプフェイスの取得に成功した場合
                    if (typeface != null) {
                        return typeface;
                    }
                }
            }

            // デフォルトタイプフェイスを設定
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }
}
