/*
 * Holds buffer state shared by one BSRScrl owner: page and frame numbers, a condition-flag buffer,
 * a sequential-scroll flag and an offset table.
 */
package jp.co.telteno.android.bsreader.rscrl;

/**
 * Rscrl共通のバッファ情報
 *
 */
class ScrlParams
{
	final BSRScrl owner;

	public int pageNo;

	public int frameNo;

	/** スクリプトバッファ */
	public byte[] conditionFlag;

	public boolean seqScroll;

	/** テーブル*/
	public int[] offset;

	/**
	 * Parameters map by position, not by name: offset becomes pageNo, length frameNo, data
	 * conditionFlag, enabled seqScroll, indexes offset; the arrays are stored as given.
	 */
	public ScrlParams( final BSRScrl owner, final int offset, final int length, final byte[] data, final boolean enabled, final int[] indexes )
	{
		super();

		this.owner = owner;
		this.pageNo = offset;
		this.frameNo = length;
		this.conditionFlag = data;
		this.seqScroll = enabled;
		this.offset = indexes;
	}
}
