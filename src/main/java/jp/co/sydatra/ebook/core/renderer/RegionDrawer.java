package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 領域指定の情報を持ち、描画時に実際の紙面とのフィットや余白を自動的に行う
 * 
 *
 */
final class RegionDrawer
{
	final InfocityPageRenderer	renderer;

	/**
	 * 領域指定エントリ配列
	 */
	private RectF[]		regions;
	/**
	 * 領域ごとの画像名配列
	 */
	private String[]	texts;
	/**
	 * 領域数
	 */
	private int			regionCount;
	
	
	/**
	 * ページイメージ情報から描画領域を構築する。
	 * 
	 * @param renderer 対象レンダラ
	 * @param pageImage ページイメージ情報
	 * @param targetRect 描画対象領域情報
	 * @param resizeMode リサイズモード
	 */
	public RegionDrawer(InfocityPageRenderer renderer, PageImage pageImage, RectF targetRect, int resizeMode)
	{
		this.renderer = renderer;

		// With no pages the arrays stay empty, so draw skips the region loop.
		if (pageImage.getPageCount() > 0)
		{
			RectF pageRect = new RectF(pageImage.getPageRect());

			RectF fittedPageRect = InfocityPageRenderer.fitRect(targetRect, pageRect, resizeMode);
			RectF pageTargetRect = InfocityPageRenderer.normalizeRect(targetRect, fittedPageRect);
			
			// Only layer 0 is used; rects and names come from the same layer, so index i pairs a
			// rect with its image name.
			this.regionCount = pageImage.getLayerRectCount(0);
			this.regions = new RectF[this.regionCount];
			this.texts = new String[this.regionCount];
			for (int i = 0; i < this.regionCount; i += 1)
			{
				// Normalized against pageRect, then scaled and offset by pageTargetRect; draw
				// scales by the fitted size again. E.g. left 0.5 with width 0.8 and left 0.1
				// becomes 0.5, then 520 for fittedWidth 1000 and fittedRect.left 20.
				RectF assetRect = InfocityPageRenderer.normalizeRect(pageRect, new RectF(pageImage.getLayerRects(0)[i]));
				assetRect.left *= pageTargetRect.width();
				assetRect.right *= pageTargetRect.width();
				assetRect.top *= pageTargetRect.height();
				assetRect.bottom *= pageTargetRect.height();
				assetRect.offset(pageTargetRect.left, pageTargetRect.top);

				this.regions[i] = assetRect;
				this.texts[i] = pageImage.getImageNames(0)[i];
			}
		}
		else
		{
			this.regions = new RectF[0];
			this.texts = new String[0];
			this.regionCount = 0;
		}

	}
	
	/**
	 * 余白や切り替え領域を描画する。
	 * 
	 * @param canvas
	 * @param fittedRect 指定された領域内に画像が描画されるような矩形を与える
	 * @param paint
	 */
	public void draw(Canvas canvas, RectF fittedRect, Paint paint)
	{
		RectF regionRect = new RectF(fittedRect);
		float fittedWidth = fittedRect.width();
		float fittedHeight = fittedRect.height();

		// 余白を塗る
		canvas.save();
		canvas.clipRect(fittedRect);
		// The drawn regions; clips that widen (UNION, REVERSE_DIFFERENCE) are ignored or rejected
		// from API 28 on, so the regions gather in a path instead.
		Path covered = new Path();
		for (int i = 0; i < this.regionCount; i += 1)
		{
			// 実際の領域を矩形で得て描画する
			regionRect.set(this.regions[i]);
			regionRect.left *= fittedWidth;
			regionRect.right *= fittedWidth;
			regionRect.top *= fittedHeight;
			regionRect.bottom *= fittedHeight;
			regionRect.offset(fittedRect.left, fittedRect.top);

			// A null bitmap gets a dark gray box in its region instead.
			Bitmap b = this.renderer.decodeBitmap(this.texts[i]);
			// 領域を描画済み範囲に加える
			covered.addRect(regionRect, Path.Direction.CW);
			// 描画範囲内に制限する
			canvas.clipRect(fittedRect, Region.Op.INTERSECT);

			if (b != null)
			{
				canvas.drawBitmap(b, null, regionRect, paint);
			}
			else
			{
				// Leaves paint's color changed for the caller.
				paint.setColor(Color.DKGRAY);
				canvas.drawRect(regionRect, paint);
			}
		}
		
		// The clip becomes fittedRect minus the drawn regions, so white fills only the uncovered
		// margins.
		canvas.clipPath(covered, Region.Op.DIFFERENCE);
		canvas.drawColor(Color.WHITE);
		// restore undoes every clip change made since save.
		canvas.restore();
	}
	
}
