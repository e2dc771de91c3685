/*
 * Decodes a content face header from a byte array into this object and derives a display-slot page
 * table from it. initFaceBin drives the parsing. It reads the fixed header, then the variable
 * areas it points to, then an offset table at headerSize, then any optional jump, blank, double
 * and step tables those offsets name, and finally builds totalPageTable. Each stage reads fields
 * stored by the one before it, so the stages must run in this order. The remaining IFaceData
 * methods answer reader queries from the parsed fields, the bit tables and totalPageTable.
 */
package jp.co.telteno.android.bsreader.mode3.data;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.mode3.common.BinValidator;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSInvalidDataException;
import jp.co.telteno.android.bsreader.mode3.exception.BSParseException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.BSLib;
import jp.co.ixvano.ebook.util.DebugLog;

public class FaceData extends HeaderData implements IFaceData {
    private int contentsMaxSize = 0;
    private int contentsTotalSize = 0;
    private short clipFrameWidth = 0;
    private short clipFrameHeight = 0;
    private short safetyFrameWidth = 0;
    private short safetyFrameHeight = 0;
    /**
     * Copy of haspLen bytes taken from haspOff; it stays null when either header value is zero or
     * negative.
     */
    private byte[] hasp = null;
    private int decryptNum = 0;
    private byte gppId = 0;
    private byte mode = 0;
    private short haspOff = 0;
    private short haspLen = 0;
    /**
     * Bit mask from the info area: bit value 1 enables the blank-page table, 2 the double-page
     * table and 16 the step table. It stays 0 when the info area is 16 bytes or shorter.
     */
    private int addContentsFlag = 0;
    private int jumpListOffset = 0;
    private int blankPagesTblOffset = 0;
    private int doublePagesTblOffset = 0;
    private int stepExistPageTblOffset = 0;
    private JumpTable jumpTable = null;
    private BlankPageTable blankPageTable = null;
    private DoublePageTable doublePageTable = null;
    private StepExistPageTable stepExistPageTable = null;
    /**
     * Maps each display slot to a page number, with -1 for a blank slot. A doubled page fills two
     * consecutive slots. It is null until initFaceBin succeeds.
     */
    private ArrayList totalPageTable = null;

    public byte getGppId() {
        return this.gppId;
    }

    public void setGppId(byte gppId) {
        this.gppId = gppId;
    }

    public byte getMode() {
        return this.mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public short getHaspOff() {
        return this.haspOff;
    }

    public void setHaspOff(short haspOff) {
        this.haspOff = haspOff;
    }

    public short getHaspLen() {
        return this.haspLen;
    }

    public void setHaspLen(short haspLen) {
        this.haspLen = haspLen;
    }

    public int getContentsTotalSize() {
        return this.contentsTotalSize;
    }

    public void setContentsTotalSize(int contentsTotalSize) {
        this.contentsTotalSize = contentsTotalSize;
    }

    public int getContentsMaxSize() {
        return this.contentsMaxSize;
    }

    public void setContentsMaxSize(int contentsMaxSize) {
        this.contentsMaxSize = contentsMaxSize;
    }

    public short getClipFrameWidth() {
        return this.clipFrameWidth;
    }

    public void setClipFrameWidth(short clipFrameWidth) {
        this.clipFrameWidth = clipFrameWidth;
    }

    public short getClipFrameHeight() {
        return this.clipFrameHeight;
    }

    public void setClipFrameHeight(short clipFrameHeight) {
        this.clipFrameHeight = clipFrameHeight;
    }

    public short getSafetyFrameWidth() {
        return this.safetyFrameWidth;
    }

    public void setSafetyFrameWidth(short safetyFrameWidth) {
        this.safetyFrameWidth = safetyFrameWidth;
    }

    public short getSafetyFrameHeight() {
        return this.safetyFrameHeight;
    }

    public void setSafetyFrameHeight(short safetyFrameHeight) {
        this.safetyFrameHeight = safetyFrameHeight;
    }

    public int getAddContentsFlag() {
        return this.addContentsFlag;
    }

    public void setAddContentsFlag(int addContentsFlag) {
        this.addContentsFlag = addContentsFlag;
    }

    public byte[] getHasp() {
        return this.hasp;
    }

    public void setHasp(byte[] hasp) {
        this.hasp = hasp;
    }

    public int getJumpListOffset() {
        return this.jumpListOffset;
    }

    public void setJumpListOffset(int jumpListOffset) {
        this.jumpListOffset = jumpListOffset;
    }

    public int getBlankPagesTblOffset() {
        return this.blankPagesTblOffset;
    }

    public void setBlankPagesTblOffset(int blankPagesTblOffset) {
        this.blankPagesTblOffset = blankPagesTblOffset;
    }

    public int getDoublePagesTblOffset() {
        return this.doublePagesTblOffset;
    }

    public void setDoublePagesTblOffset(int doublePagesTblOffset) {
        this.doublePagesTblOffset = doublePagesTblOffset;
    }

    public int getStepExistPageTblOffset() {
        return this.stepExistPageTblOffset;
    }

    public void setStepExistPageTblOffset(int stepExistPageTblOffset) {
        this.stepExistPageTblOffset = stepExistPageTblOffset;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public JumpTable getJumpTable() {
        return this.jumpTable;
    }

    public void setJumpTable(JumpTable jumpTable) {
        this.jumpTable = jumpTable;
    }

    public BlankPageTable getBlankPageTable() {
        return this.blankPageTable;
    }

    public void setBlankPageTable(BlankPageTable blankPageTable) {
        this.blankPageTable = blankPageTable;
    }

    public DoublePageTable getDoublePageTable() {
        return this.doublePageTable;
    }

    public void setDoublePageTable(DoublePageTable doublePageTable) {
        this.doublePageTable = doublePageTable;
    }

    public StepExistPageTable getStepExistPageTable() {
        return this.stepExistPageTable;
    }

    public void setStepExistPageTable(StepExistPageTable stepExistPageTable) {
        this.stepExistPageTable = stepExistPageTable;
    }

    public int getDecryptNum() {
        return this.decryptNum;
    }

    public void setDecryptNum(int decryptNum) {
        this.decryptNum = decryptNum;
    }

    /**
     * Any BSInvalidDataException raised by a validator passes through unchanged. Any other
     * exception, such as an out-of-range array read on a truncated buffer, becomes a
     * BSParseException with ERRCODE_PARSE_ERROR. An optional table is parsed only when its offset
     * is positive, so an offset of 0 or a negative value leaves that table null.
     */
    public void initFaceBin(byte[] bin) throws BSParseException, BSInvalidDataException {
        try {
            parseHeaderFixedArea(bin);
            parseHeaderVariableArea(bin);
            parseOffsetTableArea(bin);
            if (getJumpListOffset() > 0) {
                parseJumpTableArea(bin);
            }
            if (getBlankPagesTblOffset() > 0) {
                parseBlankPageTableArea(bin);
            }
            if (getDoublePagesTblOffset() > 0) {
                parseDoublePageTableArea(bin);
            }
            if (getStepExistPageTblOffset() > 0) {
                parseStepExistTableArea(bin);
            }
            createTotalPageTable();
        } catch (BSInvalidDataException e) {
            throw e;
        } catch (Exception e2) {
            throw new BSParseException(ErrorCode.ERRCODE_PARSE_ERROR);
        }
    }

    /**
     * Field positions are fixed byte offsets from the start of bin. Most 16-bit values are cast to
     * short, so a stored value above 32767, such as 0x8000, becomes negative (-32768), and
     * parseHeaderVariableArea then skips that area.
     */
    private void parseHeaderFixedArea(byte[] bin) throws BSInvalidDataException {
        setHeaderSize(BSLib.getInt(bin, 0));
        setMajorVersion((byte) BSLib.getByte(bin, 4));
        setMinorVersion((byte) BSLib.getByte(bin, 5));
        setSigunature1((byte) BSLib.getByte(bin, 6));
        setSigunature2((byte) BSLib.getByte(bin, 7));
        // The validators run right after the fields they check are read, so a rejected header
        // stops parsing before the later fields are stored.
        BinValidator.checkEncryptId(bin);
        setFlag(BSLib.getInt(bin, 8));
        BinValidator.checkMode(getFlag());
        setPageMax(BSLib.getInt(bin, 12));
        // Masking with 255 keeps each colour channel in 0..255 instead of a negative signed byte.
        setBgR((short) (BSLib.getByte(bin, 24) & 255));
        setBgG((short) (BSLib.getByte(bin, 25) & 255));
        setBgB((short) (BSLib.getByte(bin, 26) & 255));
        setWidth((short) BSLib.getShort(bin, 32));
        setGppId((byte) BSLib.getByte(bin, 29));
        BinValidator.checkGppId(getGppId());
        setHeight((short) BSLib.getShort(bin, 34));
        setInfoOff((short) BSLib.getShort(bin, 44));
        setInfoLen((short) BSLib.getShort(bin, 46));
        setTermOff((short) BSLib.getShort(bin, 48));
        setTermLen((short) BSLib.getShort(bin, 50));
        setTextOff((short) BSLib.getShort(bin, 52));
        // Unlike the other lengths, the text length is masked rather than cast, so values up to
        // 65535 stay positive and usable.
        setTextLen(BSLib.getShort(bin, 54) & 65535);
        setIdOff((short) BSLib.getShort(bin, 56));
        setIdLen((short) BSLib.getShort(bin, 58));
        setHaspOff((short) BSLib.getShort(bin, 60));
        setHaspLen((short) BSLib.getShort(bin, 62));
    }

    /**
     * Each area is read only when both its offset and its length are positive. Offsets are
     * absolute positions in bin.
     */
    private void parseHeaderVariableArea(byte[] bin) throws BSParseException, BSInvalidDataException {
        if (getInfoOff() > 0 && getInfoLen() > 0) {
            setContentsTotalSize(BSLib.getInt(bin, getInfoOff()));
            setContentsMaxSize(BSLib.getInt(bin, getInfoOff() + 4));
            // The info area grows in steps. It has 8 bytes of sizes, then 8 more bytes of frame
            // sizes, then a 4-byte flag. For example, an infoLen of 16 gives both sizes and
            // frames, but addContentsFlag stays 0.
            if (getInfoLen() > 8) {
                setClipFrameWidth((short) BSLib.getShort(bin, getInfoOff() + 8));
                setClipFrameHeight((short) BSLib.getShort(bin, getInfoOff() + 10));
                setSafetyFrameWidth((short) BSLib.getShort(bin, getInfoOff() + 12));
                setSafetyFrameHeight((short) BSLib.getShort(bin, getInfoOff() + 14));
                if (getInfoLen() > 16) {
                    setAddContentsFlag(BSLib.getInt(bin, getInfoOff() + 16));
                }
            }
            // The size check runs only when an info area exists; otherwise the contents sizes stay
            // 0 unchecked.
            BinValidator.checkContentsSize(getContentsTotalSize(), getContentsMaxSize(), getPageMax());
        }
        if (getTermOff() > 0 && getTermLen() > 0) {
            byte[] term = new byte[getTermLen()];
            System.arraycopy(bin, getTermOff(), term, 0, term.length);
            setTerminal(term);
            // The terminal bytes are stored before they are validated, so a rejected terminal
            // still leaves them set on this object.
            BinValidator.checkTerminal(getTerminal(), getTermLen());
        }
        if (getTextOff() > 0 && getTextLen() > 0) {
            try {
                String text = new String(bin, getTextOff(), getTextLen(), "UTF-8");
                setText(text);
            } catch (UnsupportedEncodingException e) {
                throw new BSParseException(ErrorCode.ERRCODE_PARSE_ERROR);
            }
        }
        if (getIdOff() > 0 && getIdLen() > 0) {
            byte[] id = new byte[getIdLen()];
            System.arraycopy(bin, getIdOff(), id, 0, id.length);
            setId(id);
        }
        if (getHaspOff() > 0 && getHaspLen() > 0) {
            byte[] hasp = new byte[getHaspLen()];
            System.arraycopy(bin, getHaspOff(), hasp, 0, hasp.length);
            setHasp(hasp);
        }
    }

    /**
     * The offset table starts right after the header. The jump list offset at +16 is always read,
     * while the others are read only when their addContentsFlag bit is set. For example, a flag of
     * 3 reads +40 and +44 but not +56, leaving the step offset at 0.
     */
    private void parseOffsetTableArea(byte[] bin) {
        setJumpListOffset(BSLib.getInt(bin, getHeaderSize() + 16));
        if ((this.addContentsFlag & 1) != 0) {
            setBlankPagesTblOffset(BSLib.getInt(bin, getHeaderSize() + 40));
        }
        if ((this.addContentsFlag & 2) != 0) {
            setDoublePagesTblOffset(BSLib.getInt(bin, getHeaderSize() + 44));
        }
        if ((this.addContentsFlag & 16) != 0) {
            setStepExistPageTblOffset(BSLib.getInt(bin, getHeaderSize() + 56));
        }
    }

    /**
     * The list holds a 16-bit count and 2 unread bytes. Then come count 32-bit item offsets
     * starting at +4, followed by a 16-bit block size. For example, a count of 2 puts the offsets
     * at +4 and +8 and the size at +12.
     */
    private void parseJumpTableArea(byte[] bin) throws BSException {
        JumpTable jumpTable = new JumpTable();
        int jumpCount = BSLib.getShort(bin, getJumpListOffset()) & 65535;
        jumpTable.setJumpTblCount((short) jumpCount);
        ArrayList jumpTableList = new ArrayList(jumpTable.getJumpTblCount());
        int[] jumpTblOffsets = new int[jumpTable.getJumpTblCount()];
        for (int i = 0; i < jumpTable.getJumpTblCount(); i++) {
            // Item offsets are relative to the start of the jump list, not to bin.
            jumpTblOffsets[i] = BSLib.getInt(bin, getJumpListOffset() + (((i * 1) + 1) * 4)) & 0xFFFFFFFF;
        }
        jumpTable.setJumpTblOffset(jumpTblOffsets);
        // The block size is stored in the table, but nothing here uses it to bound the items.
        int blockSize = BSLib.getShort(bin, getJumpListOffset() + 2 + 2 + (jumpTable.getJumpTblCount() * 4)) & 65535;
        jumpTable.setJumpTblSize((short) blockSize);
        for (int jumpListPos : jumpTblOffsets) {
            JumpItemTable jumpItemTable = new JumpItemTable();
            int itemPos = getJumpListOffset() + jumpListPos;
            // Each item is laid out as page number, frame number and string length, each a 16-bit
            // value, followed by the UTF-8 string.
            int index = BSLib.getShort(bin, itemPos);
            jumpItemTable.setPageNumber((short) index);
            int framePos = itemPos + 2;
            int frameNo = BSLib.getShort(bin, framePos);
            jumpItemTable.setFrameNumber((short) frameNo);
            int strLenPos = framePos + 2;
            int strlen = BSLib.getShort(bin, strLenPos);
            jumpItemTable.setJumpStrLen((short) strlen);
            // two bytes are skipped between the length and the string
            int reservedPos = strLenPos + 2;
            int strPos = reservedPos + 2;
            try {
                String str = new String(bin, strPos, jumpItemTable.getJumpStrLen(), "UTF-8");
                jumpItemTable.setJumpStr(str);
                // An item is added only after its string decodes, so the list keeps the order of
                // the offset array.
                jumpTableList.add(jumpItemTable);
            } catch (UnsupportedEncodingException e) {
                throw new BSException(ErrorCode.ERROR_TITLE);
            }
        }
        jumpTable.setJumpItemTableList(jumpTableList);
        setJumpTable(jumpTable);
    }

    /**
     * The layout is a 16-bit page count, a 16-bit bit-array size in bytes, and then that many
     * bytes of bits. The table is kept only when the bit-array size is positive. Otherwise
     * blankPageTable stays null, and createTotalPageTable treats it as absent.
     */
    private void parseBlankPageTableArea(byte[] bin) {
        BlankPageTable blankPageTable = new BlankPageTable();
        int blankMax = BSLib.getShort(bin, getBlankPagesTblOffset()) & 65535;
        blankPageTable.setBlankPageMax((short) blankMax);
        int blankSize = BSLib.getShort(bin, getBlankPagesTblOffset() + 2) & 65535;
        blankPageTable.setBlankBitSize((short) blankSize);
        if (blankPageTable.getBlankBitSize() > 0) {
            byte[] blankBit = new byte[blankPageTable.getBlankBitSize()];
            System.arraycopy(bin, getBlankPagesTblOffset() + 4, blankBit, 0, blankBit.length);
            blankPageTable.setBlankBit(blankBit);
            setBlankPageTable(blankPageTable);
        }
    }

    /**
     * This has the same layout and the same rule as the blank-page table. A zero bit-array size
     * leaves doublePageTable null even when the page count is nonzero.
     */
    private void parseDoublePageTableArea(byte[] bin) {
        DoublePageTable doublePageTable = new DoublePageTable();
        int doubleMax = BSLib.getShort(bin, getDoublePagesTblOffset()) & 65535;
        doublePageTable.setDoublePageMax((short) doubleMax);
        int doubleSize = BSLib.getShort(bin, getDoublePagesTblOffset() + 2) & 65535;
        doublePageTable.setDoubleBitSize((short) doubleSize);
        if (doublePageTable.getDoubleBitSize() > 0) {
            byte[] doubleBit = new byte[doublePageTable.getDoubleBitSize()];
            System.arraycopy(bin, getDoublePagesTblOffset() + 4, doubleBit, 0, doubleBit.length);
            doublePageTable.setDoubleBit(doubleBit);
            setDoublePageTable(doublePageTable);
        }
    }

    /**
     * Unlike the other two tables, this one has no page count. The bit array follows its 16-bit
     * size directly at +2.
     */
    private void parseStepExistTableArea(byte[] bin) {
        StepExistPageTable stepExistPageTable = new StepExistPageTable();
        int stepSize = BSLib.getShort(bin, getStepExistPageTblOffset()) & 65535;
        stepExistPageTable.setStepExistBitSize((short) stepSize);
        if (stepExistPageTable.getStepExistBitSize() > 0) {
            byte[] stepBit = new byte[stepExistPageTable.getStepExistBitSize()];
            System.arraycopy(bin, getStepExistPageTblOffset() + 2, stepBit, 0, stepBit.length);
            stepExistPageTable.setStepExistBit(stepBit);
            setStepExistPageTable(stepExistPageTable);
        }
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public int getTotalPageNo(int pageNo) {
        return this.totalPageTable.indexOf(Integer.valueOf(pageNo));
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public List getDoublePageNoList() {
        List doubleList = new ArrayList();
        DoublePageTable table = getDoublePageTable();
        if (table != null) {
            for (int i = 0; i < 8 * table.getDoubleBitSize(); i++) {
                if (BSLib.getBit(table.getDoubleBit(), 0, i)) {
                    doubleList.add(Integer.valueOf(i));
                }
            }
        }
        return doubleList;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public Const.BoundDirection getBoundDirection() {
        // Bit value 1 of the header flag selects LEFT binding; a clear bit gives RIGHT.
        return (getFlag() & 1) != 0 ? Const.BoundDirection.LEFT : Const.BoundDirection.RIGHT;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public Const.StartPagePosition getStartPagePosition() {
        // Bit value 4 of the header flag selects a LEFT start page; a clear bit gives RIGHT.
        return (getFlag() & 4) != 0 ? Const.StartPagePosition.LEFT : Const.StartPagePosition.RIGHT;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public String getWorkInfo() {
        return getText();
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public String getVersion() {
        // The bytes widen as signed values, so major 1 and minor 2 give "1.2", while a stored byte
        // of 200 shows as -56.
        int major = getMajorVersion();
        int minor = getMinorVersion();
        return "" + major + "." + minor;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public boolean isEnableStep() {
        if (getStepExistPageTable() != null) {
            for (int i = 0; i < 8 * getStepExistPageTable().getStepExistBitSize(); i++) {
                if (BSLib.getBit(getStepExistPageTable().getStepExistBit(), 0, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public boolean isEnableStep(int tpageno) {
        // tpageno indexes the step bits directly.
        if (getStepExistPageTable() == null || !BSLib.getBit(getStepExistPageTable().getStepExistBit(), 0, tpageno)) {
            return false;
        }
        return true;
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public String getContentsId() throws BSParseException {
        try {
            String id = new String(getId(), "UTF-8");
            return id;
        } catch (UnsupportedEncodingException e) {
            throw new BSParseException(ErrorCode.ERRCODE_PARSE_ERROR);
        }
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public short[] getSafetyFrame() {
        // This returns {width, height}. Both are 0 when the info area was 8 bytes or shorter.
        return new short[]{getSafetyFrameWidth(), getSafetyFrameHeight()};
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public int getPageMax() {
        return super.getPageMax();
    }

    /**
     * The order of the branches matters, because blank bits are indexed by slot but double bits by
     * page number.
     */
    private void createTotalPageTable() {
        this.totalPageTable = new ArrayList();
        BlankPageTable blankPageTable = getBlankPageTable();
        DoublePageTable doublePageTable = getDoublePageTable();
        if (blankPageTable != null && doublePageTable != null) {
            int pageNo = 0;
            // With both tables, the loop runs once per blank-table slot. pageNo advances only on
            // non-blank slots, and a page whose double bit is set is added twice. For example,
            // with 4 slots, blank bit 1 and double bit 0, the result is [0, 0, -1, 1, 2].
            for (int i = 0; i < blankPageTable.getBlankPageMax(); i++) {
                if (BSLib.getBit(blankPageTable.getBlankBit(), 0, i)) {
                    this.totalPageTable.add(-1);
                } else {
                    if (BSLib.getBit(doublePageTable.getDoubleBit(), 0, pageNo)) {
                        this.totalPageTable.add(Integer.valueOf(pageNo));
                    }
                    this.totalPageTable.add(Integer.valueOf(pageNo));
                    pageNo++;
                }
            }
        } else if (blankPageTable != null) {
            int pageNo = 0;
            for (int i = 0; i < blankPageTable.getBlankPageMax(); i++) {
                if (BSLib.getBit(blankPageTable.getBlankBit(), 0, i)) {
                    this.totalPageTable.add(-1);
                } else {
                    this.totalPageTable.add(Integer.valueOf(pageNo));
                    pageNo++;
                }
            }
        } else if (doublePageTable != null) {
            // Without blank data, i serves as both the slot counter and the page number, and each
            // doubled page is added twice.
            for (int i = 0; i < doublePageTable.getDoublePageMax(); i++) {
                if (BSLib.getBit(doublePageTable.getDoubleBit(), 0, i)) {
                    this.totalPageTable.add(Integer.valueOf(i));
                }
                this.totalPageTable.add(Integer.valueOf(i));
            }
        } else {
            // With neither table, this falls back to a one-to-one mapping of pages 0..pageMax-1.
            for (int i = 0; i < getPageMax(); i++) {
                this.totalPageTable.add(Integer.valueOf(i));
            }
        }
        // The whole table is written to the debug log as a comma-separated list under the tag
        // "BSM3".
        String str = "";
        for (int i = 0; i < this.totalPageTable.size(); i++) {
            str = str + ((Integer) this.totalPageTable.get(i)).toString() + ", ";
        }
        DebugLog.error("BSM3", "totalTable:" + str);
    }

    @Override // jp.co.telteno.android.bsreader.mode3.data.IFaceData
    public List getTotalPageTable() {
        return this.totalPageTable;
    }
}
