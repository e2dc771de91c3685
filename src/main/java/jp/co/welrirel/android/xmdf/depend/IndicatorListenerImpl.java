/*
 * Indicator event listener whose update callback ignores all of its arguments and always returns
 * 0.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.IndicatorEventInfo;
import jp.co.welrirel.android.xmdf.IndicatorEventListener;

/**
 * プログレスバーへ再生状態を通知する
 */
public class IndicatorListenerImpl implements IndicatorEventListener {

	public int updateIndicator(long nBegin, long nRightNow, long nEnd,
			int nMediaType, IndicatorEventInfo info) {

		// 未実装の為、0で返す
		return 0;
	}

}
