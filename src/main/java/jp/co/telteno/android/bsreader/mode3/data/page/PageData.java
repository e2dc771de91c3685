/*
 * Parses one page of the mode 3 binary into this object and later composes its first plane into a
 * drawable image. initPageBin runs the parse in a fixed order. It reads the header fixed fields,
 * then the header variable area (sizes, terminal, text, id), then the offset table. Only when
 * loadAll is set does it read the event, frame, frame-extra and clipping sections, and it finishes
 * with the plane section and its tile images. Each step reads positions stored by an earlier one,
 * and frame-extra and clipping records are attached to Frame objects already in frameDataList.
 * getImage builds the page image lazily and caches it, and clear drops the plane list and recycles
 * the cached bitmap.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.custom.constant.BinConstSp;
import jp.co.telteno.android.bsreader.mode3.common.BinValidator;
import jp.co.telteno.android.bsreader.mode3.data.Clipping;
import jp.co.telteno.android.bsreader.mode3.data.Frame;
import jp.co.telteno.android.bsreader.mode3.data.HeaderData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.mode3.data.PlaneData;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSParseException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.BSLib;
import jp.co.telteno.android.bsreader.mode3.util.DecryptUtil;

/**
 * ## 内部クラス：ページデータ<br><br>
 *
 */
public class PageData extends HeaderData implements IPageData {

	/** ヘッダサイズ長 */
	private static final int HEADER_SIZE_LENGTH = 0x04;

	/** ページNo */
	private int pageNo;

	/**
	 * UTF-8 text decoded from the header text area; it stays null when the text offset or length
	 * is zero.
	 */
	private String text;

	/**
	 * Both sizes come from the management info block and are passed, together with the page count,
	 * to BinValidator.checkContentsSize during parsing.
	 */
	private int contentsTotalSize;
	private int contentsMaxSize;

	/**
	 * Raw byte copies cut from bin by parseHeaderVariableArea at the id and terminal offsets; the
	 * terminal bytes are also passed to BinValidator.checkTerminal.
	 */
	private byte[] id;
	private byte[] terminal;

	// このページのイベントデータへのオフセット(byte) (ヘッダを含まない)
	private int eventOffset;

	// プレーンデータへのオフセット(byte)
	private int planeOffset;

	// ページデータ
	private IPageData pageData = null;

	private int eventSize;
	private int materialTblOffset;
	private int pageEvtOffset;
	// フレームデータへのオフセット(byte)
	private int frameOffset;
	private int clickEvtOffset;
	private int insideEvtOffset;
	// マスク情報へのオフセット(byte)
	private int clippingMasksOffset;
	// フレーム追加情報へのオフセット(byte)
	private int frameExtraDataOffset;
	// フレーム数
	private int frameCount;
	// ArrayList<Frame>
	private ArrayList frameDataList;
	// エリアサイズ
	private short clippingTblHeaderSize;
	// マスクタイプ
	private short clippingType;
	// クリップ領域の数
	private int clippingCount;
	// フレーム追加情報数
	private int frameExtraCount;
	// クリップ領域ヘッダサイズ
	private short clippingHeaderSize;
	// 対応するフレーム番号
	private int clippingFrameNo;
	// 領域を形成する点の数
	private byte clippingPointCount;
	// フレーム追加情報ビット配列のサイズ
	private short frameExtraBitSize;
	// フレーム追加情報ビット配列
	private byte[] frameExtraBit;
	// プレーン数
	private int planeCnt;
	// プレーンデータ領域 先頭へのオフセット(byte)
	private int[] planeDataOffset;

	// ArrayList<PlaneData>
	private ArrayList planeDataList;

	// 描画済み画像
	private Image image;

	/**
	 * ページＮｏ getter
	 * @return pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * ページＮｏ setter
	 * @param no pageNo
	 */
	public void setPageNo(int no) {
		this.pageNo = no;
	}

	/**
	 * 文字列 getter
	 * @return text
	 */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * 文字列 setter
	 * @param text 文字列
	 */
	@Override
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * ID getter
	 * @return id
	 */
	@Override
	public byte[] getId() {
		return id;
	}

	/**
	 * ID setter
	 * @param id ID
	 */
	@Override
	public void setId(byte[] id) {
		this.id = id;
	}

	/**
	 * 端末 getter
	 * @return terminal
	 */
	@Override
	public byte[] getTerminal() {
		return terminal;
	}

	/**
	 * 端末 setter
	 * @param terminal 端末
	 */
	@Override
	public void setTerminal(byte[] terminal) {
		this.terminal = terminal;
	}

	/**
	 * コンテントトータルサイズ getter
	 * @return contentsTotalSize
	 */
	public int getContentsTotalSize() {
		return contentsTotalSize;
	}

	/**
	 * コンテントトータルサイズ setter
	 * @param contentsTotalSize コンテントトータルサイズ
	 */
	public void setContentsTotalSize(int contentsTotalSize) {
		this.contentsTotalSize = contentsTotalSize;
	}

	/**
	 * コンテントマックスサイズ getter
	 * @return contentsMaxSize
	 */
	public int getContentsMaxSize() {
		return contentsMaxSize;
	}

	/**
	 * コンテントマックスサイズ setter
	 * @param contentsMaxSize コンテントマックスサイズ
	 */
	public void setContentsMaxSize(int contentsMaxSize) {
		this.contentsMaxSize = contentsMaxSize;
	}

	/**
	 * イベントオフセット getter
	 * @return eventOffset
	 */
	public int getEventOffset() {
		return eventOffset;
	}

	/**
	 * イベントオフセット setter
	 * @param eventOffset イベントオフセット
	 */
	public void setEventOffset(int eventOffset) {
		this.eventOffset = eventOffset;
	}

	/**
	 * プレインオフセット getter
	 * @return planeOffset
	 */
	public int getPlaneOffset() {
		return planeOffset;
	}

	/**
	 * プレインオフセット setter
	 * @param planeOffset プレインオフセット
	 */
	public void setPlaneOffset(int planeOffset) {
		this.planeOffset = planeOffset;
	}

	/**
	 * ページデータ getter
	 */
	public IPageData getPageData() {
		return pageData;
	}

	/**
	 * ページデータ setter
	 * @param pageData ページデータ
	 */
	public void setPageData(IPageData pageData) {
		this.pageData = pageData;
	}

	/**
	 * イベントサイズ getter
	 * @return eventSize
	 */
	public int getEventSize() {
		return eventSize;
	}

	/**
	 * イベントサイズ setter
	 * @param eventSize イベントサイズ
	 */
	public void setEventSize(int eventSize) {
		this.eventSize = eventSize;
	}

	/**
	 * マテリアルテーブルオフセット getter
	 * @return materialTblOffset
	 */
	public int getMaterialTblOffset() {
		return materialTblOffset;
	}

	/**
	 * マテリアルテーブルオフセット setter
	 * @param materialTblOffset マテリアルテーブルオフセット
	 */
	public void setMaterialTblOffset(int materialTblOffset) {
		this.materialTblOffset = materialTblOffset;
	}

	/**
	 * ページイベントオフセット getter
	 * @return pageEvtOffset
	 */
	public int getPageEvtOffset() {
		return pageEvtOffset;
	}

	/**
	 * ページイベントオフセット setter
	 * @param pageEvtOffset ページイベントオフセット
	 */
	public void setPageEvtOffset(int pageEvtOffset) {
		this.pageEvtOffset = pageEvtOffset;
	}

	/**
	 * フレームオフセット getter
	 * @return frameOffset
	 */
	public int getFrameOffset() {
		return frameOffset;
	}

	/**
	 * フレームオフセット setter
	 * @param frameOffset フレームオフセット
	 */
	public void setFrameOffset(int frameOffset) {
		this.frameOffset = frameOffset;
	}

	/**
	 * クリックイベントオフセット getter
	 * @return clickEvtOffset
	 */
	public int getClickEvtOffset() {
		return clickEvtOffset;
	}

	/**
	 * クリックイベントオフセット setter
	 * @param clickEvtOffset クリックイベントオフセット
	 */
	public void setClickEvtOffset(int clickEvtOffset) {
		this.clickEvtOffset = clickEvtOffset;
	}

	/**
	 * インサイドイベントオフセット getter
	 * @return insideEvtOffset
	 */
	public int getInsideEvtOffset() {
		return insideEvtOffset;
	}

	/**
	 * インサイドイベントオフセット setter
	 * @param insideEvtOffset インサイドイベントオフセット
	 */
	public void setInsideEvtOffset(int insideEvtOffset) {
		this.insideEvtOffset = insideEvtOffset;
	}

	/**
	 * クリッピングマスクオフセット getter
	 * @return clippingMasksOffset
	 */
	public int getClippingMasksOffset() {
		return clippingMasksOffset;
	}

	/**
	 * クリッピングマスクオフセット setter
	 * @param clippingMasksOffset クリッピングマスクオフセット
	 */
	public void setClippingMasksOffset(int clippingMasksOffset) {
		this.clippingMasksOffset = clippingMasksOffset;
	}

	/**
	 * フレームエクストラデータオフセット getter
	 * @return frameExtraDataOffset
	 */
	public int getFrameExtraDataOffset() {
		return frameExtraDataOffset;
	}

	/**
	 * フレームエクストラデータオフセット setter
	 * @param frameExtraDataOffset フレームエクストラデータオフセット
	 */
	public void setFrameExtraDataOffset(int frameExtraDataOffset) {
		this.frameExtraDataOffset = frameExtraDataOffset;
	}

	/**
	 * フレーム数 getter
	 * @return frameCount
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * フレーム数 setter
	 * @param frameCount フレーム数
	 */
	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * フレームデータリスト getter
	 * @return frameDataList
	 */
	public ArrayList getFrameDataList() {
		// Null until parseFrameArea finds a positive frame count.
		return frameDataList;
	}

	/**
	 * フレームデータリスト setter
	 * @param frameDataList フレームデータリスト
	 */
	public void setFrameDataList(ArrayList frameDataList) {
		this.frameDataList = frameDataList;
	}

	/**
	 * クリッピングテーブルヘッダーサイズ getter
	 * @return clippingTblHeaderSize
	 */
	public short getClippingTblHeaderSize() {
		return clippingTblHeaderSize;
	}

	/**
	 * クリッピングテーブルヘッダーサイズ setter
	 * @param clippingTblHeaderSize クリッピングテーブルヘッダーサイズ
	 */
	public void setClippingTblHeaderSize(short clippingTblHeaderSize) {
		this.clippingTblHeaderSize = clippingTblHeaderSize;
	}

	/**
	 * クリッピングタイプ getter
	 * @return clippingType
	 */
	public short getClippingType() {
		return clippingType;
	}

	/**
	 * クリッピングタイプ setter
	 * @param clippingType クリッピングタイプ
	 */
	public void setClippingType(short clippingType) {
		this.clippingType = clippingType;
	}

	/**
	 * クリッピングカワント getter
	 * @return clippingCount
	 */
	public int getClippingCount() {
		return clippingCount;
	}

	/**
	 * クリッピングカワント setter
	 * @param clippingCount クリッピングカワント
	 */
	public void setClippingCount(int clippingCount) {
		this.clippingCount = clippingCount;
	}

	/**
	 * フレームエクストラカウント getter
	 * @return frameExtraCount
	 */
	public int getFrameExtraCount() {
		return frameExtraCount;
	}

	/**
	 * フレームエクストラカウント setter
	 * @param frameExtraCount フレームエクストラカウント
	 */
	public void setFrameExtraCount(int frameExtraCount) {
		this.frameExtraCount = frameExtraCount;
	}

	/**
	 * クリッピングヘッダーサイズ getter
	 * @return clippingHeaderSize
	 */
	public short getClippingHeaderSize() {
		return clippingHeaderSize;
	}

	/**
	 * クリッピングヘッダーサイズ setter
	 * @param clippingHeaderSize clippingHeaderSize
	 */
	public void setClippingHeaderSize(short clippingHeaderSize) {
		this.clippingHeaderSize = clippingHeaderSize;
	}

	/**
	 * クリッピングフレームNo getter
	 * @return clippingFrameNo
	 */
	public int getClippingFrameNo() {
		return clippingFrameNo;
	}

	/**
	 * クリッピングフレームNo setter
	 * @param clippingFrameNo クリッピングフレームNo
	 */
	public void setClippingFrameNo(int clippingFrameNo) {
		this.clippingFrameNo = clippingFrameNo;
	}

	/**
	 * クリッピングポイントカウント getter
	 * @return clippingPointCount
	 */
	public byte getClippingPointCount() {
		return clippingPointCount;
	}

	/**
	 * クリッピングポイントカウント setter
	 * @param clippingPointCount クリッピングポイントカウント
	 */
	public void setClippingPointCount(byte clippingPointCount) {
		this.clippingPointCount = clippingPointCount;
	}

	/**
	 * フレームエクストラビットサイズ getter
	 * @return frameExtraBitSize
	 */
	public short getFrameExtraBitSize() {
		return frameExtraBitSize;
	}

	/**
	 * フレームエクストラビットサイズ setter
	 * @param frameExtraBitSize フレームエクストラビットサイズ
	 */
	public void setFrameExtraBitSize(short frameExtraBitSize) {
		this.frameExtraBitSize = frameExtraBitSize;
	}

	/**
	 * フレームエクストラビット getter
	 * @return frameExtraBit
	 */
	public byte[] getFrameExtraBit() {
		return frameExtraBit;
	}

	/**
	 * フレームエクストラビット setter
	 * @param frameExtraBit フレームエクストラビット
	 */
	public void setFrameExtraBit(byte[] frameExtraBit) {
		this.frameExtraBit = frameExtraBit;
	}

	/**
	 * プレインカウント getter
	 * @return planeCnt
	 */
	public int getPlaneCnt() {
		return planeCnt;
	}

	/**
	 * プレインカウント setter
	 * @param planeCnt プレインカウント
	 */
	public void setPlaneCnt(int planeCnt) {
		this.planeCnt = planeCnt;
	}

	/**
	 * プレインデータオフセット getter
	 * @return planeDataOffset
	 */
	public int[] getPlaneDataOffset() {
		return planeDataOffset;
	}

	/**
	 * プレインデータオフセット setter
	 * @param planeDataOffset プレインデータオフセット
	 */
	public void setPlaneDataOffset(int[] planeDataOffset) {
		this.planeDataOffset = planeDataOffset;
	}

	/**
	 * プレインデータリスト getter
	 * @return planeDataList
	 */
	public ArrayList getPlaneDataList() {
		// Null until the plane section is parsed with a positive count, and null again after
		// clear.
		return planeDataList;
	}

	/**
	 * プレインデータリスト setter
	 * @param planeDataList プレインデータリスト
	 */
	public void setPlaneDataList(ArrayList planeDataList) {
		this.planeDataList = planeDataList;
	}


	/**
	 * モード３ページバイナリ読込
	 * @param bin モード３ページバイナリ
	 */
	public void initPageBin(byte[] bin, int pageNo, boolean loadAll, int frameExtData) {
		// Any exception from the steps below is replaced by a BSParseException with
		// ERRCODE_PARSE_ERROR, including BSException from the validators and index errors from
		// short or inconsistent data. Callers therefore see one error type, and the page number is
		// set only when every step succeeds.
		try {
						// モード３ヘッダデータ固定バイナリ読込
			parseHeaderFixedArea(bin);
						// モード３ヘッダデータ任意バイナリ読込
			parseHeaderVariableArea(bin);
						// オフセットテーブル読込
			parseOffsetTableArea(bin);
						// 全データを展開する場合のみ読込
			if (loadAll) {
								// イベント領域読込
				if (getEventOffset() > 0) {
									// 固定バイナリ
					parseEventArea(bin);
				}
								// フレームバイナリ
				if (getFrameOffset() > 0) {
					// Runs before the frame-extra and clipping steps because both look up Frame
					// objects in frameDataList by index.
					parseFrameArea(bin);
				}
								// フレーム追加情報バイナリ
				if (getFrameExtraDataOffset() > 0) {
					// Needs frameDataList, which exists only when the frame section held at least
					// one frame.
					parseFrameExtraArea(bin);
				}
								// クリッピングマスクバイナリ
				if (getClippingMasksOffset() > 0) {
					parseClippingMaskTableArea(bin);
				}
			}
						// プレーン情報読み込み
			if (getPlaneOffset() > 0) {
				// Runs whether or not loadAll is set, so tile images are copied and decoded
				// whenever a plane offset is present.
				parsePlaneDataArea(bin, frameExtData);
			}
						// モード３ページNo設定
			setPageNo(pageNo);
		} catch (Exception e) {
						// モード３ページバイナリ読込エラー
			throw sneakyThrow(new BSParseException(ErrorCode.ERRCODE_PARSE_ERROR));
		}
	}

	/**
	 * モード３ヘッダデータ固定領域解析<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseHeaderFixedArea(byte[] bin) {
		// Reads fields at fixed byte positions from the start of bin; the ranges 0x10-0x17,
		// 0x1B-0x1F and 0x24-0x2B are not read here.
		setHeaderSize(BSLib.getInt(bin, 0x00));//ヘッダーサイズ
		setMajorVersion((byte)BSLib.getByte(bin, 0x04));//メジャーバージョン
		setMinorVersion((byte)BSLib.getByte(bin, 0x05));//マイナーバージョン
		setSigunature1((byte)BSLib.getByte(bin, 0x06));//シグネチャー
		setSigunature2((byte)BSLib.getByte(bin, 0x07));
		setFlag(BSLib.getInt(bin, 0x08));//フラグ
		setPageMax(BSLib.getInt(bin, 0x0C));//ページ数
		// Masking with 0xff keeps each color channel in 0..255 before the short cast, so a raw
		// byte 0xF0 gives 240 rather than -16.
		setBgR((short)(BSLib.getByte(bin, 0x18) & 0xff));//背景色R
		setBgG((short)(BSLib.getByte(bin, 0x19) & 0xff));//背景色G
		setBgB((short)(BSLib.getByte(bin, 0x1A) & 0xff));//背景色B
		setWidth((short)BSLib.getShort(bin, 0x20));//ページ幅
		setHeight((short)BSLib.getShort(bin, 0x22));//ページ高さ
		setInfoOff((short)BSLib.getShort(bin, 0x2C));//管理情報へのオフセット(byte)
		setInfoLen((short)BSLib.getShort(bin, 0x2E));//管理情報サイズ(byte)
		setTermOff((short)BSLib.getShort(bin, 0x30));//アプリ端末識別情報へのオフセット(byte)
		setTermLen((short)BSLib.getShort(bin, 0x32));//アプリ端末識別情報サイズ(byte)
		setTextOff((short)BSLib.getShort(bin, 0x34));//文字列へのオフセット(byte)
		// Only the text length is masked to the unsigned range 0..65535; the neighbouring offsets
		// and lengths pass through a signed short cast.
		setTextLen(BSLib.getShort(bin, 0x36) & 0xffff);//文字列サイズ
		setIdOff((short)BSLib.getShort(bin, 0x38));//加工ファイル識別情報へのオフセット
		setIdLen((short)BSLib.getShort(bin, 0x3A));//加工ファイル識別情報サイズ
	}

	/**
	 * モード３ヘッダデータ任意領域解析<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseHeaderVariableArea(byte[] bin) {
		// Each block runs only when both its offset and its length are positive, so a zero in
		// either leaves the matching field at its default.
		try {
						// モード３管理情報読込
			if (getInfoOff() > 0 && getInfoLen() > 0) {
				// Management info holds two consecutive ints: the total contents size at infoOff
				// and the largest single-image size four bytes later.
				setContentsTotalSize(BSLib.getInt(bin, (int)getInfoOff()));
				setContentsMaxSize(BSLib.getInt(bin, (int)getInfoOff() + 4));
								// コンテンツトータルサイズ、１画像の最大サイズ チェック
				BinValidator.checkContentsSize(getContentsTotalSize(), getContentsMaxSize(), getPageMax());
			}
						// モード３アプリ端末識別情報
			if (getTermOff() > 0 && getTermLen() > 0) {
				// Copies exactly termLen bytes; an offset plus length past the end of bin throws,
				// which ends the page parse.
				byte[] buf = new byte[getTermLen()];
				System.arraycopy(bin,(int)getTermOff(), buf, 0, buf.length);
				setTerminal(buf);
								// アプリ端末識別情報 チェック
				BinValidator.checkTerminal(getTerminal(), getTermLen());
			}
						// モード３文字列
			if (getTextOff() > 0 && getTextLen() > 0) {
				try {
					// Decodes textLen bytes starting at textOff as UTF-8.
					setText(new String(bin, (int)getTextOff(), getTextLen(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
										// サポートされてないエンコーディング 例外発生
					throw new BSException(ErrorCode.ERROR_TITLE);
				}
			}
						// モード３加工ファイル識別情報
			if (getIdOff() > 0 && getIdLen() > 0) {
				byte[] buf = new byte[getIdLen()];
				System.arraycopy(bin,(int)getIdOff(), buf, 0, buf.length);
				setId(buf);
			}
		} catch (Throwable e) {
			// Rethrows any failure unchanged, including the BSException above, without wrapping
			// it; initPageBin then turns it into a parse error.
			throw sneakyThrow(e);
		}
	}

	/**
	 * オフセットテーブル<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseOffsetTableArea(byte[] bin) {
				// オフセットテーブル読込
		setEventOffset(BSLib.getInt(bin, (int)getHeaderSize() + 4 + 0));// このページのイベントデータへのオフセット(byte) (ヘッダを含まない)
		// The offset table begins four bytes past headerSize: the event offset is the int at
		// headerSize+4 and the plane offset is the int at headerSize+8, and both are later used as
		// positions in bin. For example, a headerSize of 0x40 reads them from 0x44 and 0x48.
		setPlaneOffset(BSLib.getInt(bin, (int)getHeaderSize() + 4 + 4));// プレーンデータへのオフセット(byte)
	}

	/**
	 * 固定イベント<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseEventArea(byte[] bin) {
		setEventSize(BSLib.getInt(bin, (int)getEventOffset()));
		// Section offsets in the event area are stored relative to the point four bytes past its
		// start, so adding 4 and eventOffset turns each into a bin position. For example,
		// eventOffset 0x100 with 0x20 stored at +12 gives frameOffset 0x124.
		setFrameOffset(BSLib.getInt(bin, (int)getEventOffset() + 12) + 4 + (int)getEventOffset());
		setClippingMasksOffset(BSLib.getInt(bin, (int)getEventOffset() + 40) + 4 + (int)getEventOffset());
		setFrameExtraDataOffset(BSLib.getInt(bin, (int)getEventOffset() + 44) + 4 + (int)getEventOffset());
	}

	/**
	 * フレーム<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseFrameArea(byte[] bin) {
		// The frame section is an int count followed by fixed 11-byte records. Each record holds
		// four shorts (x, y, width, height) and three bytes (scroll time, wait time, flag).
		setFrameCount(BSLib.getInt(bin, (int)getFrameOffset()));
		if (getFrameCount() > 0) {
			// Frames are kept in record order, so a frame's list index is the number that the
			// clipping and frame-extra sections use to reach it.
			ArrayList list = new ArrayList(getFrameCount());
			for (int i = 0; i < getFrameCount(); i++) {
				Frame frameData = new Frame();
				// Record i starts at frameOffset + 4 + i*11; for example, frame 2 reads its x at
				// +26 and its flag at +36.
				frameData.setFrameRectX((short)BSLib.getShort(bin, (int)getFrameOffset() + 4 + i * 11));
				frameData.setFrameRectY((short)BSLib.getShort(bin, (int)getFrameOffset() + 6 + i * 11));
				frameData.setFrameRectWidth((short)BSLib.getShort(bin, (int)getFrameOffset() + 8 + i * 11));
				frameData.setFrameRectHeight((short)(BSLib.getShort(bin, (int)getFrameOffset() + 10 + i * 11) & 0xffff));
				frameData.setFrameScrollTime((byte)BSLib.getByte(bin, (int)getFrameOffset() + 12 + i * 11));
				frameData.setFrameWaitTime((byte)BSLib.getByte(bin, (int)getFrameOffset() + 13 + i * 11));
				frameData.setFrameFlag((byte)BSLib.getByte(bin, (int)getFrameOffset() + 14 + i * 11));
				list.add(frameData);
			}
			// When the count is zero or negative, no list is stored and frameDataList keeps its
			// previous value, which is null on a fresh object.
			setFrameDataList(list);
		}
	}

	/**
	 * フレーム追加情報<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseFrameExtraArea(byte[] bin) {
		// Layout: an int record count, a short giving the bit-array size in bytes, the bit array
		// itself starting at +6, and then the records.
		setFrameExtraCount(BSLib.getInt(bin, (int)getFrameExtraDataOffset()));
		setFrameExtraBitSize((short)BSLib.getShort(bin, (int)getFrameExtraDataOffset() + 4));
		// A negative bit size makes this allocation throw, which ends the page parse as a parse
		// error.
		byte[] buf = new byte[getFrameExtraBitSize()];
		System.arraycopy(bin, (int)getFrameExtraDataOffset() + 6, buf, 0, buf.length);
		setFrameExtraBit(buf);
		// Must follow the bit-array read, because the record positions start right after the
		// array.
		parseFrameExtraDataArea(bin);
	}

	/**
	 * フレーム追加情報<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseFrameExtraDataArea(byte[] bin) {
		// Walks every frame and consumes one 3-byte record (short size, then byte scroll code) for
		// each frame whose bit is set, so records are packed only for flagged frames. For example,
		// with bitSize 1 and bits set for frames 0 and 2, frame 0 reads at +7 and frame 2 at +10
		// from frameExtraDataOffset.
		if (getFrameExtraCount() > 0) {
			int index = 0;
			for (int i = 0; i < getFrameDataList().size(); i++) {
				if (BSLib.getBit(getFrameExtraBit(), 0, i)) {
					IFrame frameData = (IFrame)getFrameDataList().get(i);
					frameData.setFrameExtraSize((short)BSLib.getShort(bin, (int)getFrameExtraDataOffset() + 6 + getFrameExtraBitSize() + index * 3));
					frameData.setFrameExtraScrollCode((byte)BSLib.getByte(bin, (int)getFrameExtraDataOffset() + 6 + getFrameExtraBitSize() + 2 + index * 3));
					// The same byte is stored as both the current scroll code and its default.
					frameData.setFrameExtraScrollCodeDefault((byte)BSLib.getByte(bin, (int)getFrameExtraDataOffset() + 6 + getFrameExtraBitSize() + 2 + index * 3));
					index++;
				}
			}
		}
	}

	
	/**
	 * クリップ領域<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseClippingMaskTableArea(byte[] bin) {
		// Table header: a short header size at +0, a short type at +2 and a count at +4 read as a
		// short; the clipping records start at +8.
		setClippingTblHeaderSize((short)BSLib.getShort(bin, (int)getClippingMasksOffset() + 0));
		setClippingType((short)BSLib.getShort(bin, (int)getClippingMasksOffset() + 2));
		setClippingCount((short)BSLib.getShort(bin, (int)getClippingMasksOffset() + 4));
		// A zero or negative count leaves every frame without a clipping region.
		if (getClippingCount() > 0) {
			int offset = 0;
			// Records vary in length: a 7-byte header (short size, int frame number, byte point
			// count) plus 4 bytes per point. For example, a first record with 3 points moves the
			// next record to +8+19.
			for (int i = 0; i < getClippingCount(); i++) {
				Clipping clippingData = new Clipping();
				clippingData.setClippingHeaderSize((short)BSLib.getShort(bin, (int)getClippingMasksOffset() + 8 + offset));
				clippingData.setClippingFrameNo(BSLib.getInt(bin, (int)getClippingMasksOffset() + 10 + offset));
				clippingData.setClippingPointCount((byte)BSLib.getByte(bin, (int)getClippingMasksOffset() + 14 + offset));
				// Points are parsed from the record's base position, and the finished region is
				// then attached to the frame at index clippingFrameNo. A frame number outside the
				// frame list throws and fails the parse.
				parseClippingMaskPoint(bin, clippingData, (int)getClippingMasksOffset() + offset);
				((IFrame)getFrameDataList().get(clippingData.getClippingFrameNo())).setCliping(clippingData);
				offset += clippingData.getClippingPointCount() * 4 + 7;
			}
		}
	}

	/**
	 * クリップ点<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 */
	private void parseClippingMaskPoint(byte[] bin, Clipping clippingData, int offset) {
		// Points follow the 8-byte table header and the 7-byte record header, so point i sits at
		// offset + 15 + i*4 as an x short followed by a y short.
		if (clippingData.getClippingPointCount() > 0) {
			ArrayList list = new ArrayList(clippingData.getClippingPointCount());
			for (int i = 0; i < clippingData.getClippingPointCount(); i++) {
				// Point is an inner class, so each instance is created through its owning Clipping
				// object.
				Clipping.Point clippingMaskPoint = clippingData.new Point();
				clippingMaskPoint.setClippingPointX((short)BSLib.getShort(bin, offset + 15 + i * 4));
				clippingMaskPoint.setClippingPointY((short)BSLib.getShort(bin, offset + 17 + i * 4));
				list.add(clippingMaskPoint);
			}
			clippingData.setClippingPointList(list);
		}
	}
	
	/**
	 * Reads the plane section: an int count, then that many plane start positions in bin. Each
	 * position points at a plane header, which is followed by that plane's tile offsets.
	 */
	private void parsePlaneDataArea(byte[] bin, int frameExtData) {
		setPlaneCnt(BSLib.getInt(bin, (int)getPlaneOffset()));
		if (getPlaneCnt() > 0) {
			ArrayList list = new ArrayList(getPlaneCnt());
			int[] array = new int[getPlaneCnt()];
			for (int i = 0; i < getPlaneCnt(); i++) {
				// Start positions follow the count, so plane i's position is read at planeOffset +
				// 4 + i*4.
				array[i] = (BSLib.getInt(bin, (int)getPlaneOffset() + (i + 1) * 4) & 0xffffffff);
			}
			setPlaneDataOffset(array);
						// プレインデータ 生成
			for (int i = 0; i < getPlaneCnt(); i++) {
				PlaneData planeData = new PlaneData();
				// Plane header layout from its start: an int size, then shorts for x, y, width,
				// height, block width and block height, a short attribute at +16 and the table
				// offset int at +18; tile offsets begin at +22.
				planeData.setPlaneSize(BSLib.getInt(bin, (int) array[i] + 0));
				planeData.setPlaneX((short)BSLib.getShort(bin, (int) array[i] + 4));
				planeData.setPlaneY((short)BSLib.getShort(bin, (int) array[i] + 6));
				planeData.setPlaneWidth((short)BSLib.getShort(bin, (int) array[i] + 8));
				planeData.setPlaneHeight((short)BSLib.getShort(bin, (int) array[i] + 10));
				planeData.setBlockWidth((short)BSLib.getShort(bin, (int) array[i] + 12));
				planeData.setBlockHeight((short)BSLib.getShort(bin, (int) array[i] + 14));
				planeData.setPlaneAtr((short)BSLib.getShort(bin, (int) array[i] + 16));
				planeData.setPlaneAtr((short)BSLib.getShort(bin, (int) array[i] + 16));
				planeData.setPlaneTblOff(BSLib.getInt(bin, (int) array[i] + 18));
				// Tile images must be parsed before the table, because the table's length is
				// measured up to the first tile offset.
				parsePlaneImageOffset(bin, planeData, array[i], frameExtData);
				parsePlaneTableArea(bin, planeData);
				list.add(planeData);
			}
			setPlaneDataList(list);
		}
	}

	/**
	 * プレーン領域<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 * @param planeData プレーンデータ
	 * @param start プレーン開始位置
	 */
	private void parsePlaneImageOffset(byte[] bin, PlaneData planeData, int start, int frameExtData) {
		// The tile count is the ceiling of width/blockWidth times the ceiling of
		// height/blockHeight; for example, a 100x50 plane with 32x32 blocks gives 4*2 = 8 tiles. A
		// zero block size throws ArithmeticException and fails the parse.
		int arraySize = (planeData.getPlaneWidth() + (planeData.getBlockWidth() - 1)) / planeData.getBlockWidth() * ((planeData.getPlaneHeight() + (planeData.getBlockHeight() - 1)) / planeData.getBlockHeight());
		if (arraySize > 0) {
						// 各画像の位置情報
			int[] array = new int[arraySize];
			for (int i = 0; i < arraySize; i++) {
				// Tile offsets are positions in bin, stored row by row in the same order that
				// getImage draws them.
				array[i] = (BSLib.getInt(bin, start + 22 + i * 4) & 0xffffffff);
			}
			planeData.setPlaneImgOff(array);
						// 画像配列 生成 ＆ 復号／難読化 対応
			byte[][] img = new byte[arraySize][];
			for (int i = 0; i < arraySize; i++) {
				// Each tile runs up to the next tile's offset. The last tile ends at the int
				// stored right after the offset array, since start+18+(arraySize+1)*4 equals
				// start+22+arraySize*4; with 8 tiles that end value is read at start+54.
				byte[] imgBuf = new byte[(i != arraySize - 1) ? array[i + 1] - array[i] : BSLib.getInt(bin, start + 18 + (i + 2) * 4) - array[i]];
				System.arraycopy(bin, array[i], imgBuf, 0, imgBuf.length);
				// The decoding check looks at the whole page bin, not the tile. Blowfish data is
				// replaced by a new decrypted buffer, the other DecryptUtil scheme is decoded in
				// place using frameExtData, and otherwise the bytes are kept as copied.
				if (DecryptUtil.isBlowfishEncrypted(bin)) {
					imgBuf = DecryptUtil.decryptBlowfish(imgBuf, BinConstSp.BLOWFISH_KEY, 0, imgBuf.length);
				} else if (DecryptUtil.isObfuscateEncrypted(bin)) {
					DecryptUtil.decryptObfuscate(imgBuf, 0, imgBuf.length, frameExtData);
				}
				img[i] = imgBuf;
			}
			planeData.setPlaneImg(img);
		}
	}
	
	/**
	 * プレーン領域<br>
	 * Big Endian
	 * 
	 * @param bin モード３ヘッダバイナリ
	 * @param planeData プレーンデータ
	 */
	private void parsePlaneTableArea(byte[] bin, PlaneData planeData) {
		// The plane table spans the bytes from planeTblOff up to the first tile, so a table offset
		// at or past that tile leaves planeTbl unset.
		int size = planeData.getPlaneImgOff()[0] - planeData.getPlaneTblOff();
		if (size > 0) {
			byte[] planeTbl = new byte[size];
			System.arraycopy(bin, planeData.getPlaneTblOff(), planeTbl, 0, planeTbl.length);
			planeData.setPlaneTbl(planeTbl);
		}
	}

	
	/**
	 * フレームリスト取得
	 */
	@Override
	public List getFrameList() {
		// Returns the list object held internally, which is null when no frames were parsed.
		return frameDataList;
	}

	/**
	 * 描画済み画像取得<br>
	 * 
	 * @return 描画済み画像
	 */
	@Override
	public Image getImage() {
		// Built on the first call from the first plane only and cached in image, so later calls
		// return the same object.
		if (image == null) {
			SoftReference softPlane = new SoftReference(getPlaneDataList().get(0));
			image = Image.createImage(((PlaneData)softPlane.get()).getPlaneWidth(), ((PlaneData)softPlane.get()).getPlaneHeight());
			int[] point = new int[2];
			int[] srcRect = new int[4];
			int[] dstRect = new int[4];
			// The destination rectangle is always the whole page-sized image; each tile is placed
			// by point and limited by its own bitmap size in srcRect.
			BSLib.setRECT(dstRect, 0, 0, ((PlaneData)softPlane.get()).getPlaneWidth(), ((PlaneData)softPlane.get()).getPlaneHeight());
						// プレーンデータから画像を構築する。
			for (int y = 0, idx = 0, maxY = ((((PlaneData) softPlane.get()).getPlaneHeight() + ((PlaneData) softPlane.get()).getBlockHeight() - 1)) / ((PlaneData) softPlane.get()).getBlockHeight(); y < maxY; y++) {
				for (int x = 0, maxX = (((PlaneData) softPlane.get()).getPlaneWidth() + ((PlaneData) softPlane.get()).getBlockWidth() - 1) / ((PlaneData) softPlane.get()).getBlockWidth(); x < maxX; x++, idx++) {
					SoftReference softImg = new SoftReference(((PlaneData)softPlane.get()).getPlaneImg()[idx]);
					BSLib.setPOINT(point, x * ((PlaneData)softPlane.get()).getBlockWidth(), y * ((PlaneData)softPlane.get()).getBlockHeight());
					// Each tile's bytes are decoded into an Image by Image.createImage before
					// being copied onto the page image.
					SoftReference img = new SoftReference(Image.createImage((byte[])softImg.get(), 0, ((byte[])softImg.get()).length));
					BSLib.setRECT(srcRect, 0, 0, ((Image)img.get()).getBitmap().getWidth(), ((Image)img.get()).getBitmap().getHeight());
					BSLib.copyOffscr(null, (Image)img.get(), point, image, srcRect, dstRect, false);
				}
			}
		}
		return image;
	}

	/**
	 * 自身のNOを返す。
	 * @return 自身のページ番号
	 */
	@Override
	public int getNo() {
		return getPageNo();
	}

	/**
	 * 内部の描画済み画像を解放し、メモリに戻すのに使用する。
	 */
	@Override
	public void clear() {
		// Drops the plane data and recycles the cached bitmap to free its memory.
		planeDataList = null;
		if (image != null) {
			image.getBitmap().recycle();
		}
	}

	// 検査例外を宣言せずにそのまま送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast is unchecked and a checked exception passes upward without
		// a throws clause. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...), so the compiler treats that path as ending there.
		throw (T) thrown;
	}
}
