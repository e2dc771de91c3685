package jp.co.telteno.android.bsreader.dl;

/**
 * FASTBOOT pack contract used by the canvas and the title (implemented by BSFastBoot).
 */
public abstract class AbstractBSFastBoot {

	//抽象メソッド
	public abstract byte[]		getFaceBuf();
	public abstract boolean		IsExistFaceBuf();
	public abstract byte[]		getProgBuf();
	public abstract boolean		IsExistProgBuf();
	public abstract byte[]		getMasterBuf();
	public abstract boolean		IsExistMasterBuf();
	public abstract byte[]		getContentsBuf();
	public abstract boolean		IsExistContentsBuf();
	public abstract int			getNextSearchBuf();
	public abstract boolean		FastBoot(int retryType);
	public abstract byte[]		getFileDirect(String name);

}
