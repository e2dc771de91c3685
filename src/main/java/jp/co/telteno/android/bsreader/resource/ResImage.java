package jp.co.telteno.android.bsreader.resource;

/**
 * Built-in images of the viewer; the ordinal indexes BSCanvasImage.m_resImg.
 */
public enum ResImage {
	/** タイトル */TITLE,
	/** テキストゲージ */TXT_GAUGE,
	/** ページ送り(左) */RS_FSPAGE_L,
	/** ページ送り(右) */RS_FSPAGE_R,
	/** カーソル(下) */RS_FSCUR_D,
	/** カーソル(左) */RS_FSCUR_L,
	/** カーソル(右) */RS_FSCUR_R,
	/** カーソル(上) */RS_FSCUR_U,
	/** 折り返し(左下) */RS_FSTURN_LD,
	/** 折り返し(左上) */RS_FSTURN_LU,
	/** 折り返し(右下) */RS_FSTURN_RD,
	/** 折り返し(右上) */RS_FSTURN_RU,
	/** 拡大(有効) */RS_SCALE_UP_ON,
	/** 拡大(無効) */RS_SCALE_UP_OFF,
	/** 縮小(有効) */RS_SCALE_DOWN_ON,
	/** 縮小(無効) */RS_SCALE_DOWN_OFF
}
