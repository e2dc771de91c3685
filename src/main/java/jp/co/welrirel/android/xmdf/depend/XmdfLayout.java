/*
 * Measures character widths for text layout with two static Paint objects, regular and fake-bold,
 * configured from the font info singleton. Paint setup is cached by font name and size, so
 * repeated calls with the same pair skip the font-info calls. init resets that cache and turns on
 * fake bold for the bold paint, so it should run before measuring. All state is static, so every
 * caller shares one cache and one pair of paints.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class XmdfLayout {

    /** 直前に設定されたタイプフェイス */
    private static Typeface sTypeface;
    /** ペイントオブジェクト */
    private static Paint sPaint = new Paint();
    /** ペイントオブジェクト(太字) */
    private static Paint sBoldPaint = new Paint();
    /** 直前に設定された可変幅フラグを保持 */
    private static Boolean sIsProportional = true;
    /** 文字毎の幅を保持 */
    private static float[] sWidths = new float[1];
    /** 文字 */
    private static char[] sChar = new char[1];
    /** 補正フォントサイズ */
    private static int sReviseSize = 0;
    /** 太字「〓」の文字幅を取得するための文字列 */
    private static final char[] sBoldChar = { '〓', 0 };
    /** 太字「〓」の文字幅を保持 */
    private static int sBoldWidth = 0;
    /** XMDFフォント情報 */
    private static XmdfFontInfo sXmdfFontInfo = XmdfFontInfo.getInstace();
    /** 直前に設定されたフォント名のキャッシュ */
    private static String sPrevFontName = "";
    /** 直前に設定されたフォントサイズのキャッシュ */
    private static int sPrevFontSize = -1;
    /** 「〓」の範囲 */
    private static Rect bounds = new Rect();
    /** 「〓」の範囲(太字) */
    private static Rect boldBounds = new Rect();

    /**
     * レイアウトに関連するオブジェクトの有効化
     * 
     */
    public static void init(){

        sXmdfFontInfo = XmdfFontInfo.getInstace();
        sIsProportional = true;
        sPrevFontName = "";
        sPrevFontSize = -1;

        sBoldPaint.setFakeBoldText(true);
        sBoldWidth = 0;
    }

    /**
     * 文字幅を取得
     * 
     * @param fontsize
     *            フォントサイズ
     * @param isbold
     *            太字設定
     * @param fontname
     *            フォント名
     * @param ch
     *            取得対象文字
     * @return 文字幅
     */
    public static int getPropFontWidth(int fontsize, boolean isbold, String fontname, char ch) {

        // A null name always reconfigures and avoids calling equals on null. The paints are set up
        // between fontLockStart and fontLockEnd.
        if (sPrevFontSize != fontsize || fontname == null || !fontname.equals(sPrevFontName)) {
            sXmdfFontInfo.fontLockStart(fontname, fontsize);
            sReviseSize = sXmdfFontInfo.getReviseSize(fontname, fontsize);
            sTypeface = sXmdfFontInfo.getTypeface(fontname);
            sPaint.setTypeface(sTypeface);
            sPaint.setTextSize(sReviseSize);
            sPaint.setAntiAlias(true);

            sBoldPaint.setTypeface(sTypeface);
            sBoldPaint.setTextSize(sReviseSize);
            sBoldPaint.setAntiAlias(true);

            sXmdfFontInfo.fontLockEnd();

            sPrevFontName = fontname;
            sPrevFontSize = fontsize;
            sIsProportional = sXmdfFontInfo.isProportionalFont(fontname);

            // Extra bold width is 1 for monospaced fonts. For proportional fonts it is the
            // difference between the bold and regular bounds widths of '〓'. For example, 26 bold
            // minus 24 regular gives 2.
            if (!sIsProportional) {
                sBoldWidth = 1;
            } else {
                sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
                sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
                sBoldWidth = boldBounds.right - boldBounds.left - (bounds.right - bounds.left);
            }
        }

        sChar[0] = ch;
        if (!sIsProportional) {

            // For monospaced fonts, characters above '~' count as full width equal to fontsize,
            // except '¥', '‾' and the halfwidth katakana range '｡' to 'ﾟ'; everything else is
            // measured with the paint. For example, 'あ' at size 24 gives 24.
            if (sChar[0] > '~' && sChar[0] != '¥' && sChar[0] != '‾' && (sChar[0] < '｡' || sChar[0] > 'ﾟ')) {
                sWidths[0] = fontsize;
            } else {
                // 半角文字の取得
                if (sPaint.getTextWidths(sChar, 0, 1, sWidths) > 1) {
                    sWidths[0] += sWidths[1];
                }
            }
        } else {
            // ASCII文字を含む全角文字の取得
            if (sPaint.getTextWidths(sChar, 0, 1, sWidths) > 1) {
                sWidths[0] += sWidths[1];
            }
        }

        if(isbold) {
            sWidths[0] += sBoldWidth;
        }
        // Fractional widths are truncated toward zero, so 12.7 becomes 12.
        return (int) sWidths[0];
    }

    /**
     * 指定フォントに対してのフォント指定
     * <p>
     * 利用するフォント指定を行う
     * 
     * @param fonttype
     *            設定したいフォント名 Typeface
     * @return 実際に設定される(利用される)フォント名
     */
    public static String getUsableFontName(String fonttype) {

        // Delegates to the font info instance captured at class load or by the last init.
        return sXmdfFontInfo.getUsableFontName(fonttype);
    }

    /**
     * フォント種別の属性を取得
     * 
     * @param fontname
     *            フォント名
     * @return ピッチ属性
     */
    public static boolean getFontPitchFlag(String fontname) {
        return sXmdfFontInfo.getFontPitchFlag(fontname);
    }
}
