/*
 * Supplies the font sets the dot-book engine asks for from four book sources. Each source is
 * opened and parsed into a FontContext lazily, on the first request that needs it, and the result
 * is cached in the matching field for all later sets. An open failure caches an empty context
 * instead, so that source is not retried. The primary set pairs A with D and the secondary set
 * pairs B with D; the two mapped sets put C first, then A and D, each with a character table
 * chosen for that set.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;

import jp.co.sydatra.dotbookengine.graphics.FontContext;
import jp.co.sydatra.dotbookengine.graphics.FontContextSet;
import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.dotbookengine.charmap.ForwardMapTable;
import jp.co.sydatra.dotbookengine.charmap.IdentityMapTable;
import jp.co.sydatra.dotbookengine.charmap.KanjiTable;
import jp.co.sydatra.dotbookengine.charmap.SymbolMapTable;

class FontManagerImpl extends FontManager
{
	final DotBookRenderer				renderer;
	final RenderSources.BookSource		sourceA;
	final RenderSources.BookSource		sourceB;
	final RenderSources.BookSource		sourceC;
	final RenderSources.BookSource		sourceD;

	FontManagerImpl(DotBookRenderer renderer, RenderSources.BookSource a, RenderSources.BookSource b, RenderSources.BookSource c, RenderSources.BookSource d)
	{
		this.renderer = renderer;
		this.sourceA = a;
		this.sourceB = b;
		this.sourceC = c;
		this.sourceD = d;
	}

	private FontContext contextA;
	private FontContext contextB;
	private FontContext contextC;
	private FontContext contextD;
	
	/**
	 * Synchronized so that concurrent requests parse source A once; the opened stream is not
	 * closed here.
	 */
	private synchronized FontContext loadContextA()
	{
		if (this.contextA == null)
		{
			try
			{
				this.contextA = FontContext.fromStream(new ResettableStreamAdapter(this.renderer, this.sourceA.open()));
			}
			catch (IOException e)
			{
				this.contextA = FontContext.empty();
			}
		}
		return this.contextA;
	}
	
	/**
	 * Same lazy load-and-cache rule as loadContextA, for source B.
	 */
	private synchronized FontContext loadContextB()
	{
		if (this.contextB == null)
		{
			try
			{
				this.contextB = FontContext.fromStream(new ResettableStreamAdapter(this.renderer, this.sourceB.open()));
			}
			catch (IOException e)
			{
				this.contextB = FontContext.empty();
			}
		}
		return this.contextB;
	}
	
	/**
	 * Same rule for source C, which only the two mapped sets use.
	 */
	private synchronized FontContext loadContextC()
	{
		if (this.contextC == null)
		{
			try
			{
				this.contextC = FontContext.fromStream(new ResettableStreamAdapter(this.renderer, this.sourceC.open()));
			}
			catch (IOException e)
			{
				this.contextC = FontContext.empty();
			}
		}
		return this.contextC;
	}
	
	/**
	 * Same rule for source D, which is the last entry of every set.
	 */
	private synchronized FontContext loadContextD()
	{
		if (this.contextD == null)
		{
			try
			{
				this.contextD = FontContext.fromStream(new ResettableStreamAdapter(this.renderer, this.sourceD.open()));
			}
			catch (IOException e)
			{
				this.contextD = FontContext.empty();
			}
		}
		return this.contextD;
	}
	
	@Override
	public FontContextSet getPrimaryFontSet()
	{
		// These entries carry no mapping table, unlike those in the mapped sets below.
		return FontContextSet.of(new FontContextSet.Entry[] {
			new FontContextSet.Entry(loadContextA(), (int[][]) null),
			new FontContextSet.Entry(loadContextD(), (int[][]) null)
		});
	}
	
	@Override
	public FontContextSet getSecondaryFontSet()
	{
		return FontContextSet.of(new FontContextSet.Entry[] {
			new FontContextSet.Entry(loadContextB(), (int[][]) null),
			new FontContextSet.Entry(loadContextD(), (int[][]) null)
		});
	}
	
	@Override
	public FontContextSet getMappedFontSet()
	{
		// C with the identity table comes first, then A and D share the forward table.
		return FontContextSet.of(new FontContextSet.Entry[] {
			new FontContextSet.Entry(loadContextC(), IdentityMapTable.pairs),
			new FontContextSet.Entry(loadContextA(), ForwardMapTable.pairs),
			new FontContextSet.Entry(loadContextD(), ForwardMapTable.pairs)
		});
	}
	
	@Override
	public FontContextSet getAlternateMappedFontSet()
	{
		// Same source order as getMappedFontSet, but with the kanji code pairs for C and the
		// symbol table for A and D.
		return FontContextSet.of(new FontContextSet.Entry[] {
			new FontContextSet.Entry(loadContextC(), KanjiTable.codePairs),
			new FontContextSet.Entry(loadContextA(), SymbolMapTable.pairs),
			new FontContextSet.Entry(loadContextD(), SymbolMapTable.pairs)
		});
	}

}
