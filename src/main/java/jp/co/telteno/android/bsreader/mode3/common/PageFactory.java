/*
 * Builds the page object for a page number from the view mode and screen orientation. It then
 * fills the page from face data, copies the current frame and shown half from the previous page,
 * and sets the display size. Conf must already hold a Configuration. If the orientation is neither
 * portrait nor landscape, or the mode is neither page nor frame, the result is null.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.page.IPage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtDoublePageModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtFrameModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtPageModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationPortraitAtFrameModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationPortraitAtPageModePage;

/**
 * 表示モードや、画面の向きで適切なページクラスの生成・設定を行います。
 */
public class PageFactory {
	public static IPage create(Context context, Conf conf, int no, int maxPageNo, IFaceData faceData, IPage oldPage) {

		IPage page = null;

		if(conf.isPageMode()) {
			if(conf.isOrientationPortrait()) {
				page = new OrientationPortraitAtPageModePage();
			} else if(conf.isOrientationLandscape()) {
				// ControlSettings chooses single pages or two-page spreads for landscape page
				// mode.
				if(ControlSettings.isPageModeLandscapeSingle()) {
					page = new OrientationLandscapeAtPageModePage();
				} else {
					page = new OrientationLandscapeAtDoublePageModePage();
				}
			}
		} else if(conf.isFrameMode()){
			if(conf.isOrientationPortrait()) {
				page = new OrientationPortraitAtFrameModePage();
				page.setSafetyFrameWidth(faceData.getSafetyFrame()[0]);
				page.setSafetyFrameHeight(faceData.getSafetyFrame()[1]);
			} else if(conf.isOrientationLandscape()) {
				page = new OrientationLandscapeAtFrameModePage();
				// The safety frame pair is swapped in landscape: element 1 becomes the width and
				// element 0 the height, the reverse of portrait.
				page.setSafetyFrameWidth(faceData.getSafetyFrame()[1]);
				page.setSafetyFrameHeight(faceData.getSafetyFrame()[0]);
			}
		}

		if(page != null) {
			// faceData must not be null here. The page is a double page when its number is in the
			// face data's double-page list.
			page.setDoublePageFlag(faceData.getDoublePageNoList().contains(no));
			page.setTotalPageNo(no, faceData);
			page.setBoundDirection(faceData.getBoundDirection());
			page.setStartPagePosition(faceData.getStartPagePosition());
			page.setNo(no);
			page.setMaxPageNo(maxPageNo);
			
			// Keeps the reader's frame and half when the layout changes; with no old page, the new
			// one keeps its defaults.
			if(oldPage != null) {
				page.setCurrentFrame(oldPage.getCurrentFrame());
				if(oldPage.showingFirstHalf()) {
					page.showFirstHalf();
				} else if(oldPage.showingSecondHalf()) {
					page.showSecondHalf();
				}
			}
		}

		// The display size is read when the page is created, so the page must be built again after
		// the screen size or orientation changes (its size now: getWidth/getHeight keep one for 20 ms).
		Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		if(page != null) {
			page.setDisplaySize(size.x, size.y);
		}
		return page;
	}
}
