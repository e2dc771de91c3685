/*
 * Menu state that shows the viewer menu with the current page and the page count, read from the
 * reader's canvas. A master file, when present, converts the position and supplies the total. The
 * fragment is added only when the page count is above zero.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.BsMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;

class ViewerMenuState extends BaseMenuSwitch {
	
	final BSReader reader;
	
	ViewerMenuState(BSReader reader) {
		super(reader);
		this.reader = reader;
	}
	
	@Override
	void showMenu(FragmentTransaction trans, Bundle extras, boolean isNew) {
		// The main fragment gates every canvas read. Without it, pageNo and maxPage stay 0 and no
		// menu is shown.
		BsMainFragment mainFrag = (BsMainFragment) reader.mFragmentManager.findFragmentByTag("frag_viewer_main");
		int pageNo = 0;
		int maxPage = 0;
		if(mainFrag != null){
			// A negative mViewMode means the mode is not known yet; it is read from m_face and
			// kept on the reader.
			if(reader.mViewMode < 0) {
				if(reader.m_canvas.m_face != null) {
					reader.mViewMode = reader.m_canvas.m_face.getViewerMode();
				}
			}
			if(reader.m_canvas.m_master== null){//マスターファイルが存在しない場合
				// Only modes 2 and 3 set a page number; any other mode leaves pageNo at 0 while
				// maxPage is still filled.
				switch(reader.mViewMode){
					case 2:
					pageNo = reader.m_canvas.m_koma.getKomaNo();
					break;
					case 3:
					pageNo = reader.m_canvas.m_rscrl.getRScrlPageNo();
					break;
				}
				maxPage = reader.m_canvas.m_face.getFileMax();
			} else {//マスターファイルが存在する場合
				// With a master file, the raw frame or scroll position is mapped through
				// getNowPageNo, and the total comes from getTotalPageCount.
				switch(reader.mViewMode){
					case 2:
					pageNo = reader.m_canvas.m_master.getNowPageNo(reader.m_canvas.m_koma.getKomaNo());
					break;
					case 3:
					pageNo = reader.m_canvas.m_master.getNowPageNo(reader.m_canvas.m_rscrl.getRScrlPageNo());
					break;
				}
				maxPage = reader.m_canvas.m_master.getTotalPageCount();
			}
		}
		if (maxPage > 0) {
			ViewerMenuFragment viewerMenuFrag = (ViewerMenuFragment) reader.mFragmentManager.findFragmentByTag("frag_viewer_menu");
			// A new menu gets the reader's launch extras, and the current page is recorded with
			// pushFirstPageIndex. A reused menu keeps the page values it was built with.
			if (isNew) {
				viewerMenuFrag = new ViewerMenuFragment(pageNo, maxPage, reader.mContentName);
				viewerMenuFrag.setArguments(reader.getIntent().getExtras());
				reader.pushFirstPageIndex(reader.getCurrentPage());
			}
			// The listener is set on every call, whether the fragment is new or reused.
			viewerMenuFrag.setOnActionBarClickListener(reader);
			trans.replace(R.id.viewer_menu, viewerMenuFrag, "frag_viewer_menu");
		}
	}
}
