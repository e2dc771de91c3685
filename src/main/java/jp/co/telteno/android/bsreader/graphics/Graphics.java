/*
 * Wraps an Android Canvas behind simple integer drawing calls and routes every shape and text call
 * through one shared Paint. Colour, text size and stroke width set on that Paint stay in effect
 * until they are changed. Each shape method sets its own fill or stroke style before it draws.
 * Bitmap copies pass a null Paint, so the current colour and alpha do not affect them. Each
 * drawCanvasTurn must be paired with a later drawCanvasRestore.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class Graphics
{
	/**
	 * Every draw call targets whichever canvas is stored here, and setGraphics can swap it without
	 * creating a new Paint.
	 */
	public Canvas canvas;
	
	public static int LEFT = 0;
	public static int TOP = 1;
	
	/**
	 * Shared by all calls, so setColor and setFont affect every later shape and text draw on this
	 * object.
	 */
	private Paint p;
	
	public Graphics()
	{
		p = new Paint();
		canvas = new Canvas();
	}
	
	public Graphics(Bitmap btm)
	{
		p = new Paint();
		canvas = new Canvas(btm);
	}
	
	public Graphics(Canvas canvas)
	{
		p = new Paint();
		this.canvas = canvas;
	}
	
	public void setGraphics(Canvas canvas)
	{
		this.canvas = canvas;
	}
	
	public void fillRect(int x, int y, int width, int height)
	{
		p.setStyle(Paint.Style.FILL);
		// Canvas takes right and bottom edges, so width and height are added: (10, 20, 30, 40)
		// fills x 10 to 40 and y 20 to 60.
		canvas.drawRect(x, y, x + width, y + height, p);
	}
	
	public void drawImage(Image image, int x, int y, int anchor)
	{
		int w = image.getWidth(), h = image.getHeight();
		Rect src = new Rect(0,0,w,h);
		// The target rectangle is the same size as the source, so the whole image is copied
		// unscaled with its top-left corner at (x, y).
		Rect trg = new Rect(x, y, x+w, y+h);
		canvas.drawBitmap(image.getBitmap(), src, trg, null);
	}
	
	public void drawRect(int x, int y, int width, int height)
	{
		p.setStyle(Paint.Style.STROKE);
		Rect r = new Rect(x, y, x+width, y+height);
		canvas.drawRect(r, p);
	}
	
	public void drawRegion(Image image, int x1, int y1, int width, int height, int unk1, int x2, int y2, int unk2)
	{
		// Copies a width by height block starting at (x1, y1) in the image to (x2, y2) on the
		// canvas, without scaling.
		Rect src = new Rect(x1, y1, x1 + width, y1 + height);
		Rect trg = new Rect(x2, y2, x2 + width, y2 + height);
		canvas.drawBitmap(image.getBitmap(), src, trg, null);
	}
	
	public void drawRegion(Bitmap bmp, float angle, float radius)
	{
		// The two floats are used as the left and top position of the bitmap.
		canvas.drawBitmap(bmp, angle, radius, null);
	}
	
	public void drawRegion(Bitmap _bmp, float _type)
	{
		Matrix _matrix = new Matrix();
		// postRotate without a pivot turns the bitmap by _type degrees about the canvas origin (0,
		// 0), not about the bitmap's centre.
		_matrix.postRotate(_type);
		canvas.drawBitmap(_bmp, _matrix, p);
	}
	
	public void drawRegionScaleSize(Image image, int terX, int terY, int orgX, int orgY, int type, int tarX, int tarY, int tarWidth, int tarHeight, int option1)
	{
		// Takes an orgX by orgY block from (terX, terY) and stretches it into tarWidth by
		// tarHeight at (tarX, tarY); for example, orgX 100 into tarWidth 200 doubles the width.
		Rect src = new Rect(terX, terY, terX + orgX, terY + orgY);
		Rect dst = new Rect(tarX, tarY, tarX + tarWidth, tarY + tarHeight);
		canvas.drawBitmap(image.getBitmap(), src, dst, null);
	}
	
	public void drawRegionScaleSize( Image image, int [] src, int [] dst ){
		// Both arrays are read as {x, y, width, height} and must hold at least four elements.
		Rect r2 = new Rect( src[0], src[1], src[0] + src[2], src[1] + src[3] );
		Rect r1 = new Rect( dst[0], dst[1], dst[0] + dst[2], dst[1] + dst[3]);
		canvas.drawBitmap( image.getBitmap(), r2, r1, null);
	}
	
	public void drawCanvasTurn(float _type, int _x, int _y){
		// save() pushes the current matrix before rotating about (_x, _y); later drawing stays
		// rotated until drawCanvasRestore pops it.
		canvas.save();
		canvas.rotate((float)_type, _x, _y);
	}
	
	public void drawCanvasRestore(){
		canvas.restore();
	}

	public void drawString(String text, int x, int y, int anchor)
	{
		p.setAntiAlias(true);
		p.setTypeface(null);
		// y を上端として扱うため ascent 分下げて描画
		Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
		// Ascent is negative, so subtracting it lowers the baseline: at y = 0 with an ascent of
		// -12, the text is drawn on baseline 12 and its top sits at 0.
		canvas.drawText(text, x, y - fontMetricsInt.ascent, p);
	}
	
	public void setClip(int x, int y, int width, int height)
	{
		// REPLACE discards any earlier clip instead of intersecting with it.
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		p.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, p);
	}
	
	public void setColor(int rgb, int alpha)
	{
		// rgb is split as 0xRRGGBB and alpha is passed separately; for example, 0x808080 with
		// alpha 255 gives opaque grey, and any bits above the low 24 are dropped.
		p.setColor(Color.argb(alpha, (rgb >> 16) & 0xFF, (rgb >>  8) & 0xFF, (rgb >>  0) & 0xFF
		));
	}
	
	public void setFont(Font font)
	{
		// Only the size is taken from Font; the typeface stays whatever the Paint has.
		p.setTextSize(font.getSize());
	}
}
