/*
 * Caches parsed page data in a static, insertion-ordered map keyed by boxed page number, with no
 * size limit.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import java.util.LinkedHashMap;

import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;

/**
 * pagedata用キャッシュ
 */
public class PageDataStore {
    private static LinkedHashMap map = new LinkedHashMap();

    private PageDataStore(){}

    public static boolean isStore(int pageNo){
        return map.containsKey(pageNo);
    }

    public static IPageData get(int pageNo){
        return (IPageData)map.get(pageNo);
    }

    public static void clear(){
        map.clear();
    }

    public static void clear(int pageNo){
        // Lets the entry release its contents before it is removed. clear() and put on an existing
        // key drop entries without calling this.
        if(map.containsKey(pageNo))
            ((IPageData)map.get(pageNo)).clear();
        map.remove(Integer.valueOf(pageNo));
    }

    public static void put(int pageNo, IPageData ipagedata){
        map.put(pageNo, ipagedata);
    }

}
