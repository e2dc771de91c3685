/*
 * Builds a raw HashMap once, at construction, that maps the three viewer text colours to
 * background colours, with boxed Integer keys and values.
 */
package jp.co.welrirel.android.xmdfBook.data;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Black -> White, Red -> Black, Green -> 淡いよもぎ
 */
final class BgColorMap extends HashMap{

    BgColorMap() {
        // Keys are the ViewerData constants, so lookups by those ints in getBgColor match.
        put(Integer.valueOf(ViewerData.COLOR_NORMAL), Integer.valueOf(Color.WHITE));
        put(Integer.valueOf(ViewerData.COLOR_RED), Integer.valueOf(Color.BLACK));
        // 淡いよもぎ
        put(Integer.valueOf(ViewerData.COLOR_GREEN), Integer.valueOf(0xFFCCFFCC));
    }

}
