package jp.co.telteno.android.bsreader.rscrl;

/**
 * Rscrl共通のバッファ情報
 *
 */
class ScrlParams
{
	/**
	 * All fields are public and can be changed; the constructor stores the arrays it is given
	 * without copying them.
	 */
	final BSRScrl owner;

	public int offset;

	public int length;

	/** スクリプトバッファ */
	public byte[] data;

	public boolean enabled;

	/** テーブル*/
	public int[] indexes;

	public ScrlParams( final BSRScrl owner, final int offset, final int length, final byte[] data, final boolean enabled, final int[] indexes )
	{
		super();

		this.owner = owner;
		this.offset = offset;
		this.length = length;
		this.data = data;
		this.enabled = enabled;
		this.indexes = indexes;
	}
}
