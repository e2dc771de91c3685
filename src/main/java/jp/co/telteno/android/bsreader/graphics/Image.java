/*
 * Wraps a BitmapDrawable and exposes its bitmap for size queries, pixel access and drawing. Images
 * come from a Bitmap, a stream, a file path, or static factories that decode, scale or rotate into
 * new bitmaps. The stream and path constructors use reflection to choose BitmapDrawable's
 * Resources-taking constructor when the platform has it, and fall back to the single-argument one
 * otherwise. getGraphics returns a Graphics that draws straight into this image's bitmap.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Image
{
	/**
	 * Looked up once when the class loads; each stays null if the lookup fails, and the
	 * constructors then use the older single-argument form.
	 */
	private static Constructor bitmapDrawableConstructor1 = null;
	private static Constructor bitmapDrawableConstructor2 = null;
	static
	{
		try {
			bitmapDrawableConstructor1 = BitmapDrawable.class.getConstructor(
					new Class[] {Resources.class, String.class});
		} catch (SecurityException | NoSuchMethodException e) {
		}
		try {
			bitmapDrawableConstructor2 = BitmapDrawable.class.getConstructor(
					new Class[] {Resources.class, InputStream.class});
		} catch (SecurityException | NoSuchMethodException e) {
		}
	}

	private BitmapDrawable m_bitmapDrawable = null;
	
	public Image(Bitmap b)
	{		
		// Passes null Resources, so no display density is applied to the bitmap.
		m_bitmapDrawable = new BitmapDrawable(null, b);
	}
	
	public Image(InputStream stream)
	{
		// A null lookup means the two-argument constructor is unavailable, so the single-argument
		// form is called directly.
		if (bitmapDrawableConstructor2 == null)
		{
			//public BitmapDrawable (InputStream is)
			m_bitmapDrawable = new BitmapDrawable(stream);
		}
		else
		{
			// If the reflective call throws, the exception is swallowed and m_bitmapDrawable stays
			// null, so every later getBitmap call throws NullPointerException.
			try {
				//public BitmapDrawable (Resources res, InputStream is)
				m_bitmapDrawable = (BitmapDrawable) bitmapDrawableConstructor2.newInstance(null, stream);
			} catch (IllegalArgumentException | InstantiationException
					| IllegalAccessException | InvocationTargetException e) {
			}
		}
	}
	
	public Image(String file)
	{
		if (bitmapDrawableConstructor1 == null)
		{
			//public BitmapDrawable (String filepath)
			m_bitmapDrawable = new BitmapDrawable(file);
		}
		else
		{
			try {
				//public BitmapDrawable (Resources res, String filepath)
				m_bitmapDrawable = (BitmapDrawable) bitmapDrawableConstructor1.newInstance(null, file);
			} catch (IllegalArgumentException | InstantiationException
					| IllegalAccessException | InvocationTargetException e) {
			}
		}
	}
	
	public static Image createImage(int width, int height)
	{
		// RGB_565 stores 16 bits per pixel and has no alpha channel; a bitmap created this way is
		// mutable, so getGraphics can draw into it.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		
		Image img = new Image(b);
		
		return img;
	}
	
	public static Image createImage(byte[] imageData, int offset, int length)
	{
		// Only length bytes starting at offset are read from the array.
		ByteArrayInputStream is = new ByteArrayInputStream(imageData, offset, length);
		
		return new Image(is);
	}
	
	public static Image createImage( byte [] _byte, int _ofs, int _len, int _scale){
		Matrix x = new Matrix();
		// _scale is a percentage: 150 gives 1.5, so a 200 by 100 image becomes 300 by 150 with
		// filtering.
		float rscale = (float)_scale/100.0f;
		
		x.postScale(rscale, rscale);
		
		// decodeByteArray returns null when the bytes do not decode, and the next line would then
		// throw.
		Bitmap b = BitmapFactory.decodeByteArray(_byte, _ofs, _len);
		Bitmap b2 = Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), x, true);
		return new Image(b2);
	}
	
	public static Image createImage( Image _image, float angle ){
		Image img = null;
		Matrix x = new Matrix();
		x.postRotate(angle);
		Bitmap a = _image.getBitmap();
		int sizeX = a.getWidth();
		int sizeY = a.getHeight();
		// The result is sized to the rotated bounds: a 100 by 50 bitmap turned 90 degrees comes
		// out 50 by 100.
		Bitmap c = Bitmap.createBitmap(a, 0, 0, sizeX, sizeY, x, true);
		img = new Image(c);
		return img;
	}
	
	public static Image createImage(Resources resources, int resource)
	{
		// The cast requires the resource to be a bitmap drawable.
		BitmapDrawable drawable = (BitmapDrawable)resources.getDrawable(resource);
		return new Image(drawable.getBitmap());
	}
	
	public Graphics getGraphics()
	{
		// Canvas(Bitmap) needs a mutable bitmap, so this fails for immutable bitmaps such as
		// decoded ones.
		return new Graphics(getBitmap());
	}

	public int getWidth()
	{
		return getBitmap().getWidth();
	}
	
	public int getHeight()
	{
		return getBitmap().getHeight();
	}
	
	public void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height)
	{
		// Pixels are packed ARGB ints, and stride is the array's row length, which may exceed
		// width.
		getBitmap().getPixels(pixels, offset, stride, x, y, width, height);
	}
	
	public void setPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height)
	{
		getBitmap().setPixels(pixels, offset, stride, x, y, width, height);
	}
	
	public void recycle()
	{
		// Once recycled, the bitmap cannot be drawn or read again.
		if (getBitmap() != null)
			getBitmap().recycle();
	}
	
	public static Image createScaledBitmap(Image src, int dstWidth, int dstHeight, boolean filter)
	{
		// filter true applies bilinear filtering when resizing.
		Bitmap b = Bitmap.createScaledBitmap(src.getBitmap(), dstWidth, dstHeight, filter);
		
		return new Image(b);		
	}

	public Bitmap getBitmap()
	{
		// Every size, pixel and drawing accessor goes through this call.
		return m_bitmapDrawable.getBitmap();
	}
	
	public Drawable getDrawable()
	{
		return m_bitmapDrawable;
	}
}
