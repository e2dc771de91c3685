/*
 * Drives pointer input by screen point. Press and move return booleans, release returns an
 * EventExecInfo, and a pen-key flag can be set and read.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

/**
 * タッチイベントを発行するコントローラ (XmdfViewer.getPoinerController)
 */
public interface PointerController {

	boolean pressPointer(Point point);

	boolean movePointer(Point point);

	EventExecInfo releasePointer(Point point);

	boolean setFocus(Point point);

	PointerStatusInfo getPointerStatus(Point point);

	String getSelectString();

	void changePenKeyStatus(boolean flag);

	boolean getPenKeyStatus();
}
