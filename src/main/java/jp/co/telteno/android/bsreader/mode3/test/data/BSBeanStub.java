/*
 * Serves a fixed set of test pages through the IBSBean interface. The first getInstance call
 * builds the single instance together with a right-bound FaceDataStub and the page map from
 * PageMapGenerator, which loads every page image at once; later calls return the same instance.
 * Every query ignores the contents ID.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import java.util.ArrayList;
import java.util.Map;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.IBSBean;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;

public class BSBeanStub implements IBSBean {
    private static BSBeanStub bsBean = null;
    private static FaceDataStub faceDataStub = null;
    private static Map pageDataMap = null;
    private static ArrayList contentsList = null;

    /**
     * 単一のインスタンスを返します。
     * @return IBSBeanのインスタンス
     * @param bsContext　Activityの参照
     */
    public static IBSBean getInstance(BSActivity bsContext) {
        if(bsBean ==null) {
            bsBean = new BSBeanStub();
            faceDataStub = new FaceDataStub();
            faceDataStub.setBoundDirection(BoundDirection.RIGHT);
            pageDataMap = PageMapGenerator.generate(bsContext, faceDataStub);
            contentsList = new ArrayList();
            contentsList.add("dummyContents");
        }
        return bsBean;
    }


    @Override
    public IFaceData getFaceData(String contentsId) {
        return faceDataStub;
    }


    @Override
    public int getMaxPage(String contentsId) {
        // The map holds pages keyed 0 to n-1, so size minus one is the highest page number; seven
        // pages give 6.
        return pageDataMap.size() -1;
    }

    @Override
    public IPageData getPageData(String contentsId, int pageNo) {
        // pageNo is autoboxed to Integer to match the map's keys; a number not in the map gives
        // null.
        return (IPageData) pageDataMap.get(pageNo);
    }

}
