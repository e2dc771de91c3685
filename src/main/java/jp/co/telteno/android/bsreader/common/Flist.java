/*
 * Keeps two sets of pack-page data, a main set and an extension set; page numbers from 10000 up
 * address the extension set after 10000 is subtracted. getFLIST parses a pack into the bit arrays
 * that mark where packs start, and getPackFileNo uses them to find the pack holding a page.
 * setPackPageData stores that pack with its first page number, and getPageData then slices single
 * pages out of it.
 */
package jp.co.telteno.android.bsreader.common;

public class Flist implements BSDef {

    /**
     * Only stored and returned, through setTargetPageNo and getTargetPageNo.
     */
    private int targetPackNo;
    private int nowExtentionPackPageNo;
    private byte[] extentionFlistArray;
    /**
     * First page number held in packPageData; -1 until a pack is set.
     */
    private int nowPackPageNo;
    private byte[] extentionPackPageData;
    private byte[] flistArray;
    private byte[] packPageData;

    public Flist() {
        this.flistArray = null;
        this.extentionFlistArray = null;
        this.nowPackPageNo = -1;
        this.nowExtentionPackPageNo = -1;
        this.packPageData = null;
        this.extentionPackPageData = null;
        this.targetPackNo = 0;
    }

    /**
     * Values of 10000 and above are stored, minus 10000, in the extension slot.
     */
    public void setNowPackPageNo(int pageNo) {
        if (pageNo >= 10000) {
            this.nowExtentionPackPageNo = (pageNo - 10000);
        } else {
            this.nowPackPageNo = pageNo;
        }
    }

    public void setPackPageData(int pageNo, byte[] pageData) {
        if (pageNo >= 10000) {
            this.extentionPackPageData = pageData;
        } else {
            this.packPageData = pageData;
        }
        // pageNo must be the first page of the pack, because getPageData counts entries from it.
        setNowPackPageNo(pageNo);
    }

    public void setFlistArray(byte[] flistArray) {
        this.flistArray = flistArray;
    }

    public void setExtentionFlistArray(byte[] extentionFlistArray) {
        this.extentionFlistArray = extentionFlistArray;
    }

    public boolean isPackPage(int pageNo) {
        if (pageNo >= 10000) {
            return pageNo - 10000 == this.nowExtentionPackPageNo;
        }
        return pageNo == this.nowPackPageNo;
    }

    /**
     * Walks down from the page to the nearest set bit, which marks the start of its pack. Example:
     * with bits at 0 and 5, page 7 gives 5 and page 10007 gives 10005. With no set bit at or below
     * the page the result is -1, or 9999 for the extension set.
     */
    public int getPackFileNo(int pageNo) {
        byte[] tmpFlistArray = null;
        int resultNo = pageNo;

        if (pageNo >= 10000) {
            tmpFlistArray = this.extentionFlistArray;
            resultNo -= 10000;
        } else {
            tmpFlistArray = this.flistArray;
        }

        while (resultNo >= 0) {
            if (BSLib.getBit(tmpFlistArray, 0, resultNo)) {
                break;
            }
            resultNo--;
        }

        if (pageNo >= 10000) {
            resultNo += 10000;
        }

        return resultNo;
    }

    /**
     * Returns a copy of one page, or null when no pack is stored, the page lies outside it, or the
     * entries end first.
     */
    public byte[] getPageData(int pageNo) {
        byte[] result = null;

        boolean fSearchPack = false;

        byte[] tmpPackPageData = null;
        int tmpNowPackPageNo = 0;
        int resultNo = pageNo;
        int targetPackPageOffset = 0;
        int targetPackPageSize = 0;

        if (resultNo >= 10000) {
            tmpPackPageData = this.extentionPackPageData;
            tmpNowPackPageNo = this.nowExtentionPackPageNo;
            resultNo -= 10000;
        } else {
            tmpPackPageData = this.packPageData;
            tmpNowPackPageNo = this.nowPackPageNo;
        }

        if (tmpPackPageData != null) {
            int packBufSize = tmpPackPageData.length;
            // The layout read is a 4-byte header, then entries made of a 4-byte size and that many
            // bytes; a zero size or an entry running past the buffer ends the scan.
            int readOffset = 4;
            int pageNum = 0;

            while (readOffset + 4 <= packBufSize) {
                targetPackPageSize = BSLib.getInt(tmpPackPageData, readOffset);
                if (targetPackPageSize == 0) {
                    break;
                }
                readOffset += 4;

                if (readOffset + targetPackPageSize > packBufSize) {
                    break;
                }
                // Entry k holds page nowPackPageNo + k; with a pack starting at page 5, page 7 is
                // the third entry.
                if (tmpNowPackPageNo + pageNum == resultNo) {
                    targetPackPageOffset = readOffset;
                    fSearchPack = true;
                    break;
                }

                pageNum++;
                readOffset += targetPackPageSize;
            }
        }

        if (fSearchPack == true) {
            result = new byte[targetPackPageSize];
            System.arraycopy(tmpPackPageData, targetPackPageOffset, result, 0,
                    targetPackPageSize);
        }

        return result;
    }

    /**
     * Returns null when bit 16384 of the int at offset 8 is clear or when the first bit array
     * length is 0.
     */
    public static Flist getFLIST(byte[] pack, boolean fuseExtentionFlist) {
        Flist flist = null;
        int packOffset = BSLib.getInt(pack, 0);
        int flagValue = BSLib.getInt(pack, 8);

        if ((flagValue & 16384) == 0) {
            return null;
        }
        // The int at offset 0, plus 4 and then plus 24, locates the int giving the offset of the
        // bit array section.
        packOffset += 4;
        int bufOffset = BSLib.getInt(pack, packOffset + 24);
        // A 2-byte length precedes each array and is used as its byte count; the extension array,
        // when requested, follows the main array directly.
        int flistBitSize = BSLib.getUShort(pack, bufOffset);
        if (flistBitSize <= 0) {
            return null;
        }

        flist = new Flist();
        bufOffset += 2;
        flist.setFlistArray(getFlistBit(pack, bufOffset, flistBitSize));

        if (fuseExtentionFlist == true) {
            bufOffset = bufOffset + flistBitSize;
            flistBitSize = BSLib.getUShort(pack, bufOffset);
            if (flistBitSize > 0) {
                bufOffset += 2;
                flist.setExtentionFlistArray(getFlistBit(pack, bufOffset, flistBitSize));
            }
        }

        return flist;
    }

    private static byte[] getFlistBit(byte[] pack, int offset, int flistBitSize) {
        byte[] flistBit = new byte[flistBitSize];
        System.arraycopy(pack, offset, flistBit, 0, flistBitSize);
        return flistBit;
    }

    public void setTargetPageNo(int pageNo) {
        this.targetPackNo = pageNo;
    }

    public int getTargetPageNo() {
        return this.targetPackNo;
    }

}
