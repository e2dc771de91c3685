/*
 * Builds the test page map: each entry of the frame table becomes a PageDataStub keyed by its
 * index, with a FrameStub for each rectangle and its image loaded from assets. The work is
 * synchronous, so all seven page images are decoded during the call, and the map is returned to
 * BSBeanStub.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.mode3.data.Const.ScrollDirection;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;

public class PageMapGenerator {

    public static Map generate(Context context, IFaceData faceData) {
        Map pageDataMap = new HashMap();
        // Serves as both map key and page number, so keys run 0 to 6 in table order.
        int pageNo = 0;
        //ページごとの枠を{X,Y,幅,高さ}で指定する。
        int[][][] frameDataArray = {
                { { 512, 89, 414, 271 } },
                { { 430, 0, 503, 566 }, { 43, 586, 823, 181 } }, { { 106, 0, 250, 1400 } },
                {},
                { { 0, 0, 964, 1052 } },
                {}, {}
        };

        // Empty entries still produce a page, with an empty frame list.
        for(int[][] pageData : frameDataArray) {
            List frameList = new ArrayList();
            for(int[] frame : pageData) {
                FrameStub aFrame = new FrameStub();
                aFrame.setX(frame[0]);
                aFrame.setY(frame[1]);
                aFrame.setWidth(frame[2]);
                aFrame.setHeight(frame[3]);
                //横長のコマの場合は、左から右へのスクロールを設定。
                //それ以外は下から上へのスクロールを設定。
                if(aFrame.getWidth() > aFrame.getHeight()) {
                    aFrame.setScrollDirection(ScrollDirection.LEFT_TO_RIGHT);
                } else {
                    aFrame.setScrollDirection(ScrollDirection.DOWN_TO_UP);
                }
                frameList.add(aFrame);
            }
            PageDataStub aPageData = new PageDataStub(pageNo);
            aPageData.loadImage(context);
            aPageData.setFrameList(frameList);
            // Keys are autoboxed Integers, matching the lookup in BSBeanStub.getPageData.
            pageDataMap.put(pageNo, aPageData);
            pageNo++;
        }
        return pageDataMap;
    }

}
