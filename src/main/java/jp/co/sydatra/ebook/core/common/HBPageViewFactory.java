/*
 * The single creation point for page views. It returns a RootFrameLayout built on the reader and
 * listener, with its fourth constructor argument fixed to false. Callers only ever see the
 * abstract HBPageViewFrameLayout type.
 */
package jp.co.sydatra.ebook.core.common;

import android.content.Context;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.view.RootFrameLayout;

/**
 * ページビューを作ります。
 */
public final class HBPageViewFactory {

	private HBPageViewFactory() {
	}

	/**
	 * リーダーを読むページビューを作ります。描画先は SurfaceView です。
	 */
	public static HBPageViewFrameLayout createPageView(Context context, HBReader reader, HBPageViewListener listener) {
		return new RootFrameLayout(context, reader, listener, false);
	}
}
