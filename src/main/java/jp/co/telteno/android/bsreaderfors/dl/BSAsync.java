/*
 * Downloads book files through a step machine that advances only when called, not on a thread of
 * its own. asyncGetFile records the file the viewer needs and returns 1 if it is already stored;
 * otherwise it starts a download. fileLD then runs one step per call and, once the machine is
 * idle, queues the next missing file. asyncWait instead polls every 40 ms until the file is stored
 * or the machine fails. The step and file numbers are static, so all instances share one download
 * in progress.
 */
package jp.co.telteno.android.bsreaderfors.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.ErrorCode;

public class BSAsync extends AbstractBSAsync implements BSDef {
    private static int m_nAsyncFileNo;
    /**
     * Steps: 0 idle, 1–2 stop and reset the previous transfer, 3 start, 4 wait, 5 check the DB, 99
     * error. It is volatile so that each poll in asyncWait reads the current value.
     */
    private static volatile int m_nAsyncStep;
    private static int m_nViewerMode;
    private boolean m_fAsyncErrResult;
    private boolean m_fAsyncHead;
    /**
     * Set after a cancel result, a fatal error, or when nothing is left to prefetch. It stops
     * asyncFollow until a new request clears it.
     */
    private boolean m_fAsyncPause;
    private int m_nFileMax;
    private AbstractBSCanvas m_canvas = null;
    private BSDL m_dl = null;
    private BSDownload m_download = null;
    private BSError m_error = null;
    /**
     * Direction for the next step-3 download; step 3 clears it once the URL is built.
     */
    private boolean m_fReverse = false;
    private String FILELOAD_PACK = "100K";

    public BSAsync(AbstractBSCanvas abstractBSCanvas, BSDL bsdl) {
        this.m_canvas = abstractBSCanvas;
        this.m_dl = bsdl;
        this.m_error = this.m_canvas.m_error;
        this.m_download = new BSDownload(this.m_canvas, this.m_dl);
        this.m_fb = new BSFastBoot(this.m_download, this.m_dl);
    }

    @Override
    public void setFaceInfo(int viewerMode, int fileMax) {
        m_nViewerMode = viewerMode;
        this.m_nFileMax = fileMax;
    }

    @Override
    public void fileLD(int i) {
        // One step of the current download, then prefetch scheduling, which acts only if that step
        // left the machine idle.
        asyncFile();
        asyncFollow(i);
    }

    // Advances the background download state machine by one step; 99 is the error state.
    private boolean asyncFile() {
        String makeUrlArguments;
        // Returns false only from step 99 when no retry is allowed; asyncWait treats that as
        // failure.
        switch (m_nAsyncStep) {
            case 0:
                return true;
            case 1:
                this.m_dl.stopDL();
                m_nAsyncStep++;
                return true;
            case 2:
                if (!this.m_dl.m_fDL) {
                    this.m_dl.resetDL();
                    m_nAsyncStep++;
                }
                return true;
            case 3:
                String mkFileName = BSLib.mkFileName(m_nViewerMode, m_nAsyncFileNo, this.m_canvas.m_master);
                makeUrlArguments = this.m_download.makeUrlArguments(mkFileName, this.FILELOAD_PACK, this.m_fReverse);
                this.m_fReverse = false;
                if (this.m_download.fileDL(m_nAsyncFileNo, makeUrlArguments)) {
                    m_nAsyncStep++;
                    return true;
                } else if (this.m_dl.m_nDLResult == 1) {
                    m_nAsyncStep = 2;
                    return true;
                } else if (this.m_dl.m_nDLResult == 3) {
                    this.m_dl.resetDL();
                    this.m_fAsyncPause = true;
                    m_nAsyncStep = 0;
                    return true;
                } else {
                    asyncDLError();
                    return true;
                }
            case 4:
                if (!this.m_dl.m_fDL) {
                    if (this.m_dl.m_nDLResult == 1) {
                        this.m_fAsyncErrResult = false;
                        m_nAsyncStep++;
                        return true;
                    } else if (this.m_dl.m_nDLResult == 3) {
                        this.m_dl.resetDL();
                        this.m_fAsyncErrResult = false;
                        this.m_fAsyncPause = true;
                        m_nAsyncStep = 0;
                        return true;
                    } else {
                        asyncDLError();
                        return true;
                    }
                }
                return true;
            case 5:
            case 6:
                // A file still missing from the DB is fetched again from step 3; otherwise the
                // machine goes idle.
                if (!this.m_dl.isFileExistDB(m_nAsyncFileNo)) {
                    m_nAsyncStep = 3;
                } else {
                    m_nAsyncStep = 0;
                }
                this.m_dl.resetDL();
                return true;
            case 99:
                // A retry allowed by asyncDLError restarts the transfer and resumes waiting at
                // step 4.
                if (this.m_fAsyncErrResult) {
                    this.m_dl.restartDL();
                    m_nAsyncStep = 4;
                    return true;
                }
                this.m_fAsyncPause = true;
                m_nAsyncStep = 0;
                return false;
            default:
                return true;
        }
    }

    @Override
    public int asyncGetFile(int i, boolean z) {
        // Returns 1 if file i is stored and 0 while it is pending or in error. It returns the
        // DB-failure ID when a finished request leaves the machine busy.
        this.m_dl.setCurrentPage(i);
        if (m_nAsyncStep != 0) {
            if (m_nAsyncStep == 99) {
                return 0;
            }
            // For the same file and head flag, steps 1–5 mean the request is still running, so the
            // result is only "pending".
            if (m_nAsyncFileNo == i && this.m_fAsyncHead == z) {
                if (m_nAsyncStep < 6) {
                    return 0;
                }
                asyncFile();
                if (m_nAsyncStep != 0) {
                    return ErrorCode.ERRCODE_DBFAILED.getErrorID();
                }
                this.m_fAsyncHead = z;
            }
            // A different file that is already stored is served without stopping the running
            // download.
            if (this.m_dl.isFileExistDB(i)) {
                return 1;
            }
        } else if (this.m_dl.isFileExistDB(i)) {
            this.m_fAsyncPause = false;
            this.m_dl.setCurrentPage(i);
            this.m_fAsyncHead = z;
            return 1;
        }
        // Otherwise the running transfer is replaced. Example: asyncGetFile(7, true) while idle,
        // with file 7 missing, sets file 7, step 1 and reverse true, and returns 0.
        m_nAsyncStep = 1;
        m_nAsyncFileNo = i;
        this.m_fAsyncHead = z;
        this.m_fAsyncPause = false;
        this.m_fReverse = z;
        return 0;
    }

    private void asyncFollow(int i) {
        // Prefetch starts at step 3 because nothing is transferring. Example: previous file 5 and
        // candidate 2 gives reverse true.
        if (m_nAsyncStep == 0 && !this.m_fAsyncPause && !this.m_fAsyncHead && !this.m_fAsyncErrResult) {
            int downloadCandidateFile = getDownloadCandidateFile(i);
            if (downloadCandidateFile != -1) {
                boolean z = false;
                if (downloadCandidateFile < m_nAsyncFileNo) {
                    z = true;
                }
                this.m_fReverse = z;
                m_nAsyncStep = 3;
                m_nAsyncFileNo = downloadCandidateFile;
            } else {
                this.m_fAsyncPause = true;
            }
        }
    }

    private int getDownloadCandidateFile(int i) {
        // Returns -1 when every file from i to m_nFileMax - 1 is stored, or when i is at or past
        // m_nFileMax.
        for (int i2 = i; i2 < this.m_nFileMax; i2++) {
            if (!this.m_dl.isFileExistDB(i2)) {
                return i2;
            }
        }
        return -1;
    }

    private boolean asyncDLError() {
        m_nAsyncStep = 99;
        this.m_fAsyncErrResult = false;
        // If dlErrRetryEnd returns false, the download is broken off and the canvas exits. If it
        // returns true, the retry flag makes step 99 restart the download.
        if (!this.m_error.dlErrRetryEnd()) {
            dlBreak();
            this.m_canvas.exit();
        } else {
            this.m_fAsyncErrResult = true;
        }
        return false;
    }

    @Override
    public boolean asyncWait(int i, boolean z) {
        return asyncWait(i, z, true);
    }

    @Override
    public synchronized boolean asyncWait(int i, boolean z, boolean z2) {
        // Blocks the calling thread. The option menu stays hidden until the loop ends or is
        // interrupted, and steps run only while the canvas is not updating.
        boolean z3 = true;
        this.m_canvas.setOptionMenuVisible(false);
        this.m_canvas.setUpdate(true);
        this.m_canvas.repaint();
        try {
            while (true) {
                if (!this.m_canvas.isUpdate()) {
                    if (m_nAsyncStep == 0 && this.m_dl.isFileExistDB(i)) {
                        break;
                    }
                    // An idle machine whose file is missing restarts at step 1 for m_nAsyncFileNo,
                    // the file last set by asyncGetFile or asyncFollow.
                    if (m_nAsyncStep == 0) {
                        m_nAsyncStep = 1;
                    }
                    if (!asyncFile()) {
                        z3 = false;
                        break;
                    } else if (this.m_canvas.isUpdate()) {
                        this.m_canvas.repaint();
                    }
                }
                Thread.sleep(40L);
            }
        } catch (InterruptedException e) {
            z3 = false;
        }
        this.m_canvas.setOptionMenuVisible(true);
        return z3;
    }

    @Override
    public boolean fileDLRetry(int i, String str, int i2) {
        String str2;
        // Flag bit 512 selects the pack argument "1"; without that bit the argument is null.
        if ((i2 & 512) != 0) {
            str2 = "1";
        } else {
            str2 = null;
        }
        // URLs containing either path are sent unchanged; all others get the standard arguments
        // with reverse off.
        if (str.indexOf("r0004/nextsearch.php") == -1 && str.indexOf("cpinfo.php") == -1) {
            str = this.m_download.makeUrlArguments(str, str2, false);
        }
        return this.m_download.fileDLRetry(i, str, i2);
    }

    public static void resetAsyncStep() {
        m_nAsyncStep = 0;
    }

    public static void resetAsyncFileNo() {
        m_nAsyncFileNo = 0;
    }

    public static void setAsyncFileNo(int i) {
        m_nAsyncFileNo = i;
    }

    @Override
    public void dlBreak() {
        this.m_download.dlBreak();
    }
}
