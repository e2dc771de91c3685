package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

/**
 * RSCRL関連処理クラス。
 */
public class BSRScrl implements BSDef {
    // Seq.Scrl.Icon
    private static final int[][] SEQSCRLICON_OFF = new int[][]{
        new int[]{ -1,0 },
        new int[]{ 0,1 },
        new int[]{ 1,0, },
        new int[]{ 0,-1 },
    };

    /*
     * Parameters
     */
    private AbstractBSCanvas m_canvas;
    private BSComposite m_master;
    private BSFace m_face;
    private BSCanvasImage m_BSImage;
    
    private int m_nZoom;
    private int m_nPageNo;
    private int m_nRScrlBank;
    private int m_rcScrDisp[];
    private int[] m_rcZoomDisp;
    private int[] m_rcDisp;
    private int[][] m_ptPageOff;
    private int[][] m_ptDispOff;
    private byte[] m_pbPage;
    private ExtentionPage m_rscrlExtentionPage;

    /*
     * 作業用変数
     */
    public int[][] m_rcPlaneRect;
    
    private int m_nScale;
    
    private boolean m_fLeftBinding;
    private boolean m_fClickFrameBlink;
    private int m_nClickFrameBlinkStep;
    
    private short[] m_nSeqscrlIconId;
    private long m_lnRScrlSeqScrlIconTime;
    private boolean m_fRScrlConstSeqScrl; // RSCRL時一定速スクロール中か否か
    private boolean m_fRScrlSeqScrl;
    private boolean m_fRScrlSecScrlBeginMes;
    private boolean m_fRScrlSecScrlEndMes;
    private int m_nEventHead;
    private final int m_nSeqScrolIconID[][];
    
    private boolean scrlRScrlSeqScrl(int dir) {
        boolean fNext = true;
        int[] aptSSCScrol = new int[2];
        int ret;
        ret = rscrlSeqscrlVecCalc(dir, aptSSCScrol, m_nRScrlBank);
        if(ret == 4) {
            /* 移動先が無いのでリターン。 */
            fNext = false;
        } else if(ret == 1){
            // The key is blocked, so only the icons are refreshed and nothing scrolls.
            setRScrlSeqScrlIcon(m_nRScrlBank);
        } else {
            nextRScrlFrame2(aptSSCScrol, -1);
            if(setupRScrlScroll(2)){
                setScroll(true);
            }
            // The icons are evaluated on the other bank, not the one that was current when the key
            // was handled.
            setRScrlSeqScrlIcon(m_nRScrlBank ^ 1);
        }

        return fNext;
    }
    
    /**
     * Returns 0 when the view can still move inside the plane, 1 when the up or down key is
     * blocked, 2 or 3 when a sideways slide succeeded (which one depends on binding), and 4 when
     * nothing can move. These codes are stored per key and select the icon column in
     * putRScrlSeqScrlIcon.
     */
    private int rscrlSeqscrlVecCalc(int pred, int[] pptSSCScrol, int bank) {
        int dir;
        int ret = 0;
    
        if(m_face.isWideMode()) {
            // In wide mode the key is rotated a quarter turn before scrolling, but the fallback
            // switch below still tests the unrotated key.
            dir = (pred + 1) & 3;
        } else {
            dir = pred;
        }
    
        if(rscrlSeqscrlVecScrl(dir, pptSSCScrol, bank) == false) {
            switch(pred) {
                case 0:
                case 2:
                    if(!m_fLeftBinding) {
                        if(rscrlSeqscrlSlideScrl((dir+2)&3, (dir+1)&3, pptSSCScrol, bank)) {
                            ret = 2;
                        } else {
                            ret = 4;
                        }
                    } else {
                        if(rscrlSeqscrlSlideScrl((dir+2)&3, (dir+3)&3, pptSSCScrol, bank)) {
                            ret = 3;
                        } else {
                            ret = 4;
                        }
                    }
                    break;
                case 1:
                case 3:
                    ret = 1;
                    break;
            }
        }
        return ret;
    }

    /**
     * RSCRLコンテンツのSeqScroll移動座標算出
     */
    private boolean rscrlSeqscrlVecScrl(int dir, int[] point, int bank) {
        int x, y;
        int[] rcZoom = new int[4];
        int dv;
    
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        // The step is 8000/scale above scale 100, e.g. 40 at scale 200, and 80 otherwise.
        dv = (m_nScale > 100) ? 8000/m_nScale : 80;
    
        BSLib.copyRECT(rcZoom, m_rcZoomDisp);
        switch(dir)
        {
        case 0:	// →
            // Returns false when already at the edge; otherwise the step is clamped so the view
            // never passes the plane bounds. A null point only tests whether a move is possible.
            if(!(rcZoom[2]+x<m_rcPlaneRect[0][0]+m_rcPlaneRect[0][2]) )	return false;
            x += dv;
            if(!(rcZoom[2]+x<=m_rcPlaneRect[0][0]+m_rcPlaneRect[0][2]) )	x = (m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2]) -rcZoom[2];
            break;
        case 2:	// ←
            if(!(x>m_rcPlaneRect[0][0]) )		return false;
            x -= dv;
            if(!(x>=m_rcPlaneRect[0][0]+0) )	x = m_rcPlaneRect[0][0];
            break;
        case 3:	// ↓
            if(!(rcZoom[3]+y<m_rcPlaneRect[0][1]+m_rcPlaneRect[0][3]) ) return false;
            y += dv;
            if(!(rcZoom[3]+y<=m_rcPlaneRect[0][1]+m_rcPlaneRect[0][3]) ) y = (m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3]) -rcZoom[3];
            break;
        case 1:	// ↑
            if(!(y>m_rcPlaneRect[0][1]) )		return false;
            y -= dv;
            if(!(y>=m_rcPlaneRect[0][1]+0)) y = m_rcPlaneRect[0][1];
            break;
        }
    
        if(point != null) BSLib.setPOINT(point, x, y);
        return true;
    }

    /**
     * （単発のRSCRLの）SeqScroll時の移動座標算出
     */
    private boolean rscrlSeqscrlSlideScrl(int action, int direction, int[] point, int bank) {
        int x, y;
        int[] rcScr = new int[4];
        int dv;
        int cx,cy;
    
        BSLib.copyRECT(rcScr, m_rcPlaneRect[0]);
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        cx = m_rcZoomDisp[2];
        cy = m_rcZoomDisp[3];
    
        // The slide step shrinks as scale grows: scale 200 gives 110, and scale 100 or less always
        // gives 220.
        dv = (m_nScale > 100) ? 22000/m_nScale : 220;
    
        switch(direction)
        {
        case 0:	// Right
            if(!(x+cx<rcScr[0]+rcScr[2]) )	return false;
            x += dv;
            if(!(x+cx<rcScr[0]+rcScr[2])) x = (rcScr[0] + rcScr[2]) -cx;
            break;
        case 2:	// Left
            if(!(x>rcScr[0]) )		return false;
            x -= dv;
            if(!(x>rcScr[0])) x = rcScr[0];
            break;
        case 3:	// Down
            if(!(y+cy<rcScr[1]+rcScr[3]) )	return false;
            y += dv;
            if(!(y+cy<rcScr[1]+rcScr[3])) y = (rcScr[1] + rcScr[3]) -cy;
            break;
        case 1:	// Up
            if(!(y>rcScr[1]) )		return false;
            y -= dv;
            if(!(y>rcScr[1])) y = rcScr[1];
            break;
        }
    
        // After the step along direction, the coordinate on the action axis jumps to that edge of
        // the plane. If the plane is narrower than the view it is centred instead, e.g. plane
        // width 600 and view 800 give x = left - 100.
        switch(action)
        {
        case 0:
            if(rcScr[2] < cx)	x = rcScr[0] + (rcScr[2] - cx)/2;
            else				x = rcScr[0] + rcScr[2]-cx;
            break;
        case 1:
            if(rcScr[3] < cy)	y = rcScr[1] + (rcScr[3] - cy)/2;
            else				y = rcScr[1];
            break;
        case 2:
            if(rcScr[2] < cx)	x = rcScr[0] + (rcScr[2] - cx)/2;
            else				x = rcScr[0];
            break;
        case 3:
            if(rcScr[3] < cy)	y = rcScr[1] + (rcScr[3] - cy)/2;
            else				y = rcScr[1] + rcScr[3]-cy;
            break;
        }
    
        if(point != null) BSLib.setPOINT(point, x, y);
    
        return true;
    }

    private void showMessage(String iMessage) {
        m_canvas.showMessage(iMessage);
    }

    /**
     * 連続スクロール開始メッセージ表示
     */
    private void showMessageSeqScrlStart() {
    }

    /**
     * 連続スクロール終了メッセージ表示
     */
    private void showMessageSeqScrlEnd() {
    }

    /**
     * 一定速スクロールモードメッセージ表示
     */
    private void showMessageConstSeqScrl() {
        showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private boolean endRScrlSeqScrlMesbox() {
        boolean ret = false;
        // Each message flag is one-shot; true means a message was consumed and a redraw was
        // requested.
        if(m_fRScrlSecScrlEndMes == true) {
            m_fRScrlSecScrlEndMes = false;
            showMessageSeqScrlEnd();
            setUpdate(true);
            ret =  true;
        }
        return ret;
    }

    private boolean beginRScrlSeqScrlMesbox() {
        boolean ret = false;
        if(m_fRScrlSecScrlBeginMes == true) {
            m_fRScrlSecScrlBeginMes = false;
            if(m_fRScrlConstSeqScrl == true){
                showMessageConstSeqScrl();
            } else {
                showMessageSeqScrlStart();
            }
            setUpdate(true);
            ret = true;
        }
        return ret;
    }

    private void setRScrlSecScrlMesable(boolean scrl) {
        // A flag is raised only on a change of state, and m_fRScrlSeqScrl itself is left
        // unchanged.
        if(scrl != m_fRScrlSeqScrl){
            if(m_fRScrlSeqScrl){
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    private void setRScrlSeqScrlIcon(int bank) {
        if(m_fRScrlSeqScrl){
            // The icons stay visible for 1000 ms; a time of 0 means they are hidden.
            m_lnRScrlSeqScrlIconTime = System.currentTimeMillis() + 1000;
            for(int k = 0;k < 4;k++){
                m_nSeqscrlIconId[k] = (short) rscrlSeqscrlVecCalc(k, null, bank);
            }
            setUpdate(true);
        }
    }

    private boolean loopRScrlSeqScrlIcon() {
        boolean ret = true;
        if(!m_fRScrlSeqScrl || m_lnRScrlSeqScrlIconTime == 0){
            ret = false;
        } else {
            // Returns true once, when the display time runs out, so the icons are erased on the
            // next redraw.
            if(System.currentTimeMillis() > m_lnRScrlSeqScrlIconTime){
                m_lnRScrlSeqScrlIconTime = 0;
                setUpdate(true);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * RSCRL時アイコン表示
     *
     * @param scr
     * @param rcClip
     */
    private void putRScrlSeqScrlIcon(Graphics scr, int rcClip){
        if(!m_fRScrlSeqScrl || m_lnRScrlSeqScrlIconTime == 0){
            return;
        }else if(rcClip < getProcSP()-1){
            m_lnRScrlSeqScrlIconTime = 0;
            return;
        }else{
            int[] dstPt = new int[2];
            int[] avSSC = new int[2];
            for(int k = 0;k < 4;k++){
                int id = 0;
                switch(m_nSeqscrlIconId[k]){
                case 0:{
                        id = m_nSeqScrolIconID[k][0];
                    }
                    break;
                case 1:{
                        id = 0;
                    }
                    break;
                case 2:{
                        id = m_nSeqScrolIconID[k][1];
                    }
                    break;
                case 3:{
                        id = m_nSeqScrolIconID[k][2];
                    }
                    break;
                // Code 4 normally shows the end-of-page icon, but it is hidden on the side that
                // would leave the first page of a segment start or the last page of a segment end.
                // Left binding swaps which side that is.
                case 4:{
                        if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
                            id = m_nSeqScrolIconID[k][3];
                        }else{
                            if(!m_fLeftBinding){
                                if(k == 0 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)){
                                    id = 0;
                                }else if(k == 2 && m_nPageNo == m_face.getFileMax()-1 && BSMaster.isSegmentEnd(m_master)){
                                    id = 0;
                                }else{
                                    id = m_nSeqScrolIconID[k][3];
                                }
                            }else{
                                if(k == 0 && m_nPageNo == m_face.getFileMax()-1 && BSMaster.isSegmentEnd(m_master)){
                                    id = 0;
                                }else if(k == 2 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)){
                                    id = 0;
                                }else{
                                    id = m_nSeqScrolIconID[k][3];
                                }
                            }
                        }
                    }
                    break;
                }
                if(id != 0){
                    // Wide mode uses resource set 1 and falls back to set 0 when that icon is
                    // missing there.
                    int bCoLor = m_face.isWideMode() ? 1 : 0;
                    if(bCoLor == 1 && m_BSImage.m_resImg[1][id] == null){
                        bCoLor = 0;
                    }
                    int x = m_BSImage.m_resImg[bCoLor][id].getWidth();
                    int y = m_BSImage.m_resImg[bCoLor][id].getHeight();
                    // The icon is pulled half its size inward from the edge anchor, so it stays
                    // inside the screen.
                    x = x*SEQSCRLICON_OFF[k][0]/2;
                    y = y*SEQSCRLICON_OFF[k][1]/2;
                    BSLib.setPOINT(avSSC, x, y);
                    int[] rect = new int[4];
                    BSLib.setRECT(rect, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
                    // k*2 maps keys 0 to 3 onto the middle anchors 0, 2, 4 and 6.
                    getTurnLogicPos(k*2, dstPt, avSSC, -1, rect);
                    x = dstPt[0];
                    y = dstPt[1];
                    dstPt[0] = x;
                    dstPt[1] = y;
                    x = avSSC[0];
                    y = avSSC[1];
                    x = x + dstPt[0];
                    y = y + dstPt[1];
                    avSSC[0] = x;
                    avSSC[1] = y;
                    BSLib.putResImage(scr, m_BSImage.m_resImg[bCoLor][id], avSSC[0],avSSC[1], 17, m_rcScrDisp[0],m_rcScrDisp[1],true);
                }
            }
        }
    }
    
    /**
     * Directions 0 to 7 run counterclockwise from the right middle of the frame: 0 right middle, 2
     * top middle, 4 left middle, 6 bottom middle, and the odd values are corners. Out-of-range
     * input returns false with ref left at (0,0).
     */
    private boolean getTurnLogicPos(int direction, int[] ref, int[] rcLogo, int logosize, int[] rcFrame) {
        BSLib.setPOINT(ref, 0, 0);
    
        int rect[]=new int[4];
        int tmp[]=new int[2];
        int x = 0;
        int y = 0;
    
        if(rcLogo != null) {
            x = rcLogo[0];
            y = rcLogo[1];
            tmp[0] = x;
            tmp[1] = y;
        }
    
        if(direction < 0 || direction >= 8) {
            return false;
        }
    
        if(m_face.isWideMode()) {
            int rx, ry;
            x = tmp[0];
            y = tmp[1];
            rx = x; ry = y;
    
            // In wide mode the offset is turned a quarter turn, (x,y) becomes (y,-x), and the
            // anchor moves two steps to match. The loops below wrap the result back into 0 to 7.
            x = ry; y = -rx;
            direction += 2;
        }
    
        while(direction < 0) {
            direction += 8;
        }
        while(direction >= 8) {
            direction -= 8;
        }
    
        if(rcFrame != null) {
            BSLib.copyRECT(rect, rcFrame);
        } else {
            rect=new int[]{ 0,0,m_rcDisp[2],m_rcDisp[3] };
        }
    
        switch(direction)
        {
        case 0:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1] + rect[3]/2);
            break;
        case 1:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1]);
            break;
        case 2:
            BSLib.setPOINT(ref, rect[0] + rect[2]/2, rect[1]);
            break;
        case 3:
            BSLib.setPOINT(ref, rect[0], rect[1]);
            break;
        case 4:
            BSLib.setPOINT(ref, rect[0], rect[1] + rect[3]/2);
            break;
        case 5:
            BSLib.setPOINT(ref, rect[0], rect[1] + rect[3]);
            break;
        case 6:
            BSLib.setPOINT(ref, rect[0] + rect[2]/2, rect[1] + rect[3]);
            break;
        case 7:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1] + rect[3]);
            break;
        }
    
        if(rcLogo != null) {
            rcLogo[0] = x;
            rcLogo[1] = y;
        }
    
        return true;
    }

    /**
     * 指定フレームの座標情報を取得します。フレームが無い場合は
     * (0,0,0,0)を設定します。<br>
     *
     * @param frame フレームID
     * @param rect 座標情報、枠外の場合は全て0.
     * @return 成否
     */
    private boolean getFrameRect(int frame, int[] rect) {
        boolean isFrame = false;
        BSLib.setRECT(rect, 0, 0, 0, 0);
        int off = getFrameDataOff(frame);
        if(off == 0)
            return isFrame;
        rect[0] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[1] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[2] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[3] = BSLib.getShort(m_pbPage, off);
        // 交点が存在しない？
        if(!BSLib.intersectRect(rect, rect, m_rcPlaneRect[0])) {
            BSLib.setRECT(rect, 0, 0, 0, 0);
        } else {
            isFrame = true;
        }

        return isFrame;
    }

    /**
     * 指定フレームデータオフセットを取得します。
     *
     * @param frame フレームID
     * @return 0：失敗あるいはNon。
     */
    private int getFrameDataOff(int frame) {
        int off = 0;
        if(0 == m_nEventHead)
            return off;
        // The word at m_nEventHead+8 is a relative offset to the frame table. Its first int is the
        // frame count, followed by records of 11 bytes for file version 4.0 and later, or 8 bytes
        // otherwise. For example, frame 3 in version 4.0 is at table+4+33.
        off = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);
        // A frame index at or beyond the count gives 0, the same value as "no event data".
        if(BSLib.getInt(m_pbPage, off) <= frame)
            return 0;
        off += 4;
        off += (m_face.checkFileVersionOver(4, 0) ? 11 : 8) * frame;

        return off;
    }

    /**
     * 当該ページ内の全フレームの領域座標情報を取得します。
     *
     * @param rect 領域
     * @return 有効フレーム存在有無
     */
    private boolean getFrameRectAll(int[] rect) {
        boolean isFrame = false;
        BSLib.setRECT(rect, 0, 0, 0, 0);
        int mask[] = new int[4];
        int prec[] = new int[4];
        BSLib.setRECT(mask, 0, 0, -1, -1);
        int all = getFrameCount();
        int frame = 0;
        int off = 0;
        int ip = 0;
        for(frame= 0;frame < all;frame++){
            off = getFrameDataOff(frame);
            ip = 0;
            // A missing frame record stops the loop with rect left at zero and false. With no
            // frames at all, the initial mask is copied out and true is returned.
            if(off == 0)
                return isFrame;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off);
            BSLib.unionRect(mask, mask, prec);
        }
        BSLib.copyRECT(rect, mask);
        isFrame = true;
        return isFrame;
    }

    /**
     * 当該ページのフレーム数を取得します。
     *
     * @return フレーム数
     */
    private int getFrameCount() {
        int frame = 0;
        // Any read error leaves the count at 0, so a page with broken event data behaves as having
        // no frames.
        try{
            if(0 == m_nEventHead)
                return frame;
            int head = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);
            frame = BSLib.getInt(m_pbPage, head); 
        }catch(Exception e){
        }

        return frame;
    }

    /**
     * 当該ページの表示オフセットの設定をします。表示座標はCalcZoomDispで設定済みのこと。
     *
     * @param point
     * @param bank
     */
    protected void setPageOffset(int[] point, int bank) {
        BSLib.copyPOINT(m_ptPageOff[bank], point);
        // The display offset for the same bank is cached here, and posPageToDisp subtracts it. The
        // zoom must already be set, or the cache goes stale.
        calcPageToDisp(point, m_ptDispOff[bank]);
    }

    public int[] getPageOffset(int bank) {
        int[] localPoint = new int[2];
        // A copy is returned, so callers cannot change the stored offset.
        BSLib.copyPOINT(localPoint, m_ptPageOff[bank]);
        return localPoint;
    }

    /**
     * ディスプレイ座標からページ座標に変換します（単体）。
     * @param pDisp
     * @param pPage
     * @param bank
     */
    private void posDispToPage(int[] pDisp, int[] pPage, int bank) {
        int x, y;
        // m_nZoom is a percentage, e.g. zoom 200 turns display 50 into page 25 before the bank
        // offset is added. A zoom of 0 throws.
        x = (pDisp[0] * 100 / m_nZoom);
        y = (pDisp[1] * 100 / m_nZoom);
        pPage[0] = (x+m_ptPageOff[bank][0]);
        pPage[1] = (y+m_ptPageOff[bank][1]);
    }
    
    /**
     * ディスプレイ座標からページ座標に変換します（矩形）。
     *
     * @param rcDisp
     * @param prcPage
     * @param bank
     */
    private void rectDispToPage(int[] rcDisp, int[] prcPage, int bank) {
        int ptPage0[] = new int[2];
        int ptPage1[] = new int[2];
        int ptWork[] = new int[2];
    
        // Both corners are converted separately, so width and height carry the rounding of each
        // corner.
        ptWork[0] = rcDisp[0];
        ptWork[1] = rcDisp[1];
        posDispToPage(ptWork, ptPage0, bank);
    
        ptWork[0] += rcDisp[2];
        ptWork[1] += rcDisp[3];
        posDispToPage(ptWork, ptPage1, bank);
    
        prcPage[0] = ptPage0[0];
        prcPage[1] = ptPage0[1];
        prcPage[2] = ptPage1[0]-ptPage0[0];
        prcPage[3] = ptPage1[1]-ptPage0[1];
    }

    /**
     * ページ座標からディスプレイ座標に変換します（単体）。
     *
     * @param pPage
     * @param pDisp
     * @param bank
     */
    protected void posPageToDisp(int[] pPage, int[] pDisp, int bank) {
        calcPageToDisp(pPage, pDisp);
        pDisp[0] -= m_ptDispOff[bank][0];
        pDisp[1] -= m_ptDispOff[bank][1];
    }
    
    /**
     * Page coordinates are snapped down to a multiple of 10 and both ends of that 10-unit cell are
     * scaled, then the remainder is interpolated linearly inside the cell. For example, with
     * m_nZoom 150 and x 23: px 20, dx0 30, dx1 45, result 3*15/10+30 = 34. Division truncates
     * toward zero, so negative coordinates snap toward zero rather than down.
     */
    private void calcPageToDisp(int[] pPage, int[] pDisp) {
        int px = (pPage[0] / 10) * 10;
        int py = (pPage[1] / 10) * 10;
        int dx0 = (px * m_nZoom) / 100;
        int dy0 = (py * m_nZoom) / 100;
        int dx1 = ((px + 10) * m_nZoom) / 100;
        int dy1 = ((py + 10) * m_nZoom) / 100;

        pDisp[0] = (pPage[0] - px) * (dx1 - dx0) / 10 + dx0;
        pDisp[1] = (pPage[1] - py) * (dy1 - dy0) / 10 + dy0;
    }
    
    /**
     * ページ座標からディスプレイ座標に変換します（矩形）。
     *
     * @param prcPage
     * @param prcDisp
     * @param bank
     */
    private void rectPageToDisp(int[] prcPage, int[] prcDisp, int bank) {
        int ptWork[] = new int[2];
        int ptDisp0[] = new int[2];
        int ptDisp1[] = new int[2];
    
        ptWork[0] = prcPage[0];
        ptWork[1] = prcPage[1];
        posPageToDisp(ptWork, ptDisp0, bank);
    
        ptWork[0] += prcPage[2];
        ptWork[1] += prcPage[3];
        posPageToDisp(ptWork, ptDisp1, bank);
    
        prcDisp[0] = ptDisp0[0];
        prcDisp[1] = ptDisp0[1];
        prcDisp[2] = ptDisp1[0]-ptDisp0[0];
        prcDisp[3] = ptDisp1[1]-ptDisp0[1];
    }

    /**
     * クリックフレームを点滅します。
     * @return true:点滅状態を切り替えた.
     */
    private boolean scrlClickFrameBlink() {
        if(!isScrlBalloonClickEvent()) return false;
        // The blink state flips once every 8 calls while a balloon click event is active.
        if(++m_nClickFrameBlinkStep >= 8) {
            m_nClickFrameBlinkStep = 0;
            m_fClickFrameBlink ^= true;
            setUpdate(true);
            return true;
        }
        
        return false;
    }
}
