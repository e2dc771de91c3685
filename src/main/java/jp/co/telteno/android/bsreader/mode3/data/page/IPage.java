/*
 * Defines what the viewer needs from a page on screen. That covers its position offsets (x, y),
 * bitmap and scaled image sizes, the frame list and which frame is current, and handlers that turn
 * touch and key events into moves on a BSView. Many geometry methods take the display size as
 * arguments, while setDisplaySize, setSafetyFrameWidth/Height and setCurrentScale store values for
 * later use. In FrameModePage, the current frame, safety frame size and scroll direction together
 * decide the scale, starting position and remaining scroll.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.BSView.OnPageMoveListener;
import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.StartPagePosition;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;

// 画面に収まるページを保持する
public interface IPage {
	
	public boolean hasFrame();
	/**
	 * Returned as a raw List; FrameModePage casts its elements to IFrame and finds the current
	 * frame with indexOf.
	 */
	public List getFrameList();
	
	public float getBaseScale(float baseWidth, float baseHeight);
	public void setDisplaySize(int displayWidth, int displayHeight);
	public void setDoublePageFlag(boolean isDouble); 
	
	public int getTotalPageMax();
	public void setMaxPageNo(int value);
	public void setTotalPageNo(int value, IFaceData faceData);
	public int getTotalPageNo();
	
	public void setNo(int value); 
	public int getNo();
	
	/**
	 * Position of the page image on screen; FrameModePage compares x with getInitialX to measure
	 * how far a frame has been scrolled.
	 */
	public void setX(float X);
	public float getX();
	public void setY(float Y);
	public float getY();
	public void addX(float value);
	public void addY(float value);
	public float restLeftWidth();
	public float restRightWidth();
	/**
	 * Unscaled bitmap size; in FrameModePage, getImageWidth/Height are these values multiplied by
	 * the current frame's scale.
	 */
	public int getBitmapWidth();
	public int getBitmapHeight();
	public float getTopPointY();
	public float getBottomPointY();
	public float getSinglePageWidth(int displayWidth, int displayHeight);
	
	
	public Bitmap getBitmap();
	public float getImageWidth();
	public float getImageHeight();
	public float getImageWidth(int displayWidth, int displayHeight);
	public float getImageHeight(int displayWidth, int displayHeight);
	/**
	 * Starting offset that shows the current frame; the Reverse variants give the opposite edge.
	 */
	public float getInitialX(int displayWidth, int displayHeight);
	public float getInitialY(int displayWidth, int displayHeight);
	public float getIntervalBetweenNext(int displayWidth, int displayHeight);
	public float getIntervalBetweenPrev(int displayWidth, int displayHeight);
	public boolean needMoveToNextPage(float distance, boolean isClip);
	public boolean needMoveToPrevPage(float distance, boolean isClip);
	public float distanceAutoMoveToNextPage(float distance, float velocityX);
	public float distanceAutoMoveToPrevPage(float distance, float velocityX);
	public void showFirstHalf();
	public void showSecondHalf();
	public boolean showingFirstHalf();
	public boolean showingSecondHalf();
	
	public float diffBottom();
	public float diffTop();
	public float getImageCenterX();
	public float getImageCenterY();
	public boolean isPagePositionRight();
	public boolean isPagePositionLeft();
	
	public IFrame getCurrentFrame();
	public void setCurrentFrame(IFrame frame);
	/**
	 * Return false when there is no further frame; FrameModePage neither wraps nor changes the
	 * current frame in that case.
	 */
	public boolean showNextFrame();
	public boolean showPrevFrame();
	public boolean showLastFrame();
	public boolean showFirstFrame();
	public float getCurrentFrameCenterX();
	public float getCurrentFrameCenterY();
	public int getCurrentFrameNo();
	public List getCurrentFrameClippingPointList();
	
    /**
     * Handlers receive the BSView so they can trigger scene or page moves themselves;
     * FrameModePage returns false from each one it overrides.
     */
    public boolean onScroll(float e1x, float e1y, float distanceX, float distanceY, BSView bsView);
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, BSView bsView);
	public boolean onDoubleTap(MotionEvent e, BSView bsView) throws BSException;
	public boolean onSingleTapConfirmed(MotionEvent e, BSView bsView);
	public boolean onUp(MotionEvent e, BSView bsView);
	public boolean onKeyUp(int keyCode, KeyEvent event, BSView bsView);
	public boolean onMultiTouch(MotionEvent event, SubMultiTouch mt, BSView bsView);
	
	public void setStartPagePosition(StartPagePosition startPagePosition);
	
	public float movedXByScale(List frames);
	public float movedYByScale(List frames);
	public void setBoundDirection(BoundDirection boundDirection);
	
	/**
	 * The viewport size FrameModePage scales frames against and measures overflow with.
	 */
	public void setSafetyFrameWidth(float value);
	public float getsafetyFrameWidth();
	public void setSafetyFrameHeight(float value);
	public float getsafetyFrameHeight();
	public void toggleScrollDirection();
	public float getCurrentFrameDiffXFromCenter(int displayWidth, int displayHeight);
	public float getCurrentFrameDiffYFromCenter(int displayWidth, int displayHeight);
	public float getInitialXReverse(int displayWidth, int displayHeight);
	public float getInitialYReverse(int displayWidth, int displayHeight);
	public   float getRightArrowX();
	public   float getRightArrowY();
	public   float getLeftArrowX();
	public   float getLeftArrowY();
	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener);
	public boolean setCurrentFrameAt(int currentFrame);
	public boolean isDoublePage();
	public void showLastStep();
	/**
	 * Length of the next scroll step within the current frame, or 0 when no step is needed.
	 */
	public float restDistanceXShouldMoveAtCurrentFrame(int displayWidth, int displayHeight);
	public float restDistanceYShouldMoveAtCurrentFrame(int displayWidth, int displayHeight);
	public float restDistanceYToPrevPoint(int displayWidth, int displayHeight);
	public float restDistanceYToNextPoint(int displayWidth, int displayHeight);
	
	public float getDiffXFromCenter(int displayWidth,int displayHeight);
	public float getDiffYFromCenter(int displayWidth,int displayHeight);
	
	public float getFrameAtLength(float x, float y, int internalPageWidth, int internalPageHeight);
	public IFrame getFrameAt(float x, float y, int internalPageWidth, int internalPageHeight);
	public void setCurrentScale(float value);
	
}
