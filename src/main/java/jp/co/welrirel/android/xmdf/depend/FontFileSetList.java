/*
 * Keeps the fonts usable for one XmdfFontInfo as one FontFaceHolder per font name, built from
 * either a file path or a Typeface; lookups go by name and return null for a name never
 * registered. The LinkedHashMap keeps registration order, and registering a name again replaces
 * its holder but keeps the name's first position.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Typeface;

import java.util.LinkedHashMap;
import java.util.Map;

/** 使用できるフォントの一覧 (フォント名ごとにFontFaceHolderを保持する) */
class FontFileSetList {
    /** 持ち主のフォント情報 */
    final XmdfFontInfo fontInfo;
    /** フォント名からフォントへの対応 */
    private final Map<String, FontFaceHolder> fonts = new LinkedHashMap<String, FontFaceHolder>();

    FontFileSetList(XmdfFontInfo fontInfo) {
        // Every holder this list creates is given this same font info.
        this.fontInfo = fontInfo;
    }

    /** フォントファイルのパスで登録(同じ名前は置き換える) */
    void putFontFile(String fontName, String filePath) {
        fonts.put(fontName, new FontFaceHolder(fontInfo, fontName, filePath));
    }

    /** タイプフェイスで登録(同じ名前は置き換える) */
    void putFontFile(String fontName, Typeface typeface) {
        fonts.put(fontName, new FontFaceHolder(fontInfo, fontName, typeface));
    }

    boolean hasFont(String fontName) {
        return fonts.containsKey(fontName);
    }

    /** 登録されていない名前ならnull */
    Typeface getTypeface(String fontName) {
        FontFaceHolder holder = fonts.get(fontName);
        return holder == null ? null : holder.getTypeface();
    }

    int size() {
        return fonts.size();
    }
}
