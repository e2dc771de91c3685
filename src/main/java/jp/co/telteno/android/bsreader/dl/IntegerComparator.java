/*
 * Ascending comparator that PageCacheMem uses to keep its page-number list sorted, comparing
 * Integer elements by their int values.
 */
package jp.co.telteno.android.bsreader.dl;

import java.util.Comparator;

class IntegerComparator implements Comparator{
	final PageCacheMem cache;
	IntegerComparator(PageCacheMem cache){
		this.cache = cache;
	}
    @Override
    public int compare(Object o1, Object o2) {
        // Any element that is not an Integer throws ClassCastException here, which aborts the
        // whole sort.
        Integer p1 = (Integer) o1;
        Integer p2 = (Integer) o2;
        //昇順の場合
        return compareIntegers(p1, p2);
    }
    /**
     * 2つのIntegerの大きさをcompareToメソッドを使わずに比較する
     * <p>
     * 2つのintにして比較
     * </p>
     * @param p1
     *            Integer インスタンス１
     * @param p2
     *            Integer インスタンス２
     * @return p1がp2より小さければ-1、大きければ1、それ以外は0を返す
     */
    public int compareIntegers(Integer p1, Integer p2) {
        int comp = 0;
        // If either value is null the result stays 0, so a null sorts as equal to everything. For
        // example, compare(3, 7) gives -1 and compare(7, 3) gives 1.
        if ((p1 != null) && (p2 != null)) {
            if (p1.intValue() < p2.intValue()) {
                comp = -1;
            } else if (p1.intValue() > p2.intValue()) {
                comp = 1;
            }
        }
        return comp;
    }
}
