/*
 * Builds one shared model of the book in init and answers every later call from it: text holds all
 * spine documents' text, spineStarts marks where each document begins in it, and anchors and
 * navEntries keep link ranges and contents entries. Until parse has run, pages is empty, so
 * page-based calls find no page, and getPageCount still reports one. parse cuts each spine
 * document into pages of {spine index, first char, end char, first row}. layoutCells recomputes
 * the same cells from that entry for drawing, hit testing and link rectangles, so all three place
 * characters identically.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;

/**
 * Stand-in for the native "epub" library (libepub with gnustl_shared and skialocal) behind
 * EpubRenderer: a plain EPUB renderer. It reads the book through the HBReader it is given
 * (META-INF/container.xml, the OPF package: title, author, spine; the navigation document or NCX
 * for the table of contents; the text of each spine document), lays the text out in plain
 * horizontal lines of equal cells, one page after another, and draws each page as black text on
 * white with its page number. It calls back into EpubRenderer where the library does: addText for
 * every character drawn, addEpisode for each table-of-contents entry, addAnchorRect and
 * addAnchorResultUrl for a touched link. Character indexes count the characters of the spine
 * documents' text in spine order.
 */
@Implements(EpubRenderer.class)
public class ShadowEpubRenderer {

	private static final float BASE_FONT_DP = 16f;

	@RealObject
	private EpubRenderer realRenderer;

	private HBReader reader;
	private float density = 1f;

	private String title = "";
	private String author = "";
	private String progression;
	private boolean fixedLayout;
	private int[] baseSize;

	private final List<String> spinePaths = new ArrayList<String>();
	private final List<String> spineProperties = new ArrayList<String>();
	private final List<Long> spineStarts = new ArrayList<Long>();
	private final StringBuilder text = new StringBuilder();
	private final List<Anchor> anchors = new ArrayList<Anchor>();
	private final List<String[]> navEntries = new ArrayList<String[]>();

	private int pageWidth;
	private int pageHeight;
	private float fontPx;
	private int binding;
	private final List<long[]> pages = new ArrayList<long[]>();

	private static final class Anchor {
		final long start;
		final long end;
		final String href;

		Anchor(long start, long end, String href) {
			this.start = start;
			this.end = end;
			this.href = href;
		}
	}

	// ---------------------------------------------------------------- opening

	@Implementation
	protected static boolean canInit(HBReader reader) {
		return findOpfPath(reader) != null;
	}

	@Implementation
	protected void init(HBReader reader, float dpi) {
		this.reader = reader;
		this.density = dpi > 0 ? dpi : 1f;
		String opfPath = findOpfPath(reader);
		if (opfPath == null) {
			throw new IllegalStateException("no OPF package in this book");
		}
		String opf = readText(reader, opfPath);
		if (opf == null) {
			throw new IllegalStateException("cannot read " + opfPath);
		}
		String base = dirOf(opfPath);
		title = unescape(stripTags(firstGroup(opf, "<dc:title[^>]*>(.*?)</dc:title>", "")));
		author = unescape(stripTags(firstGroup(opf, "<dc:creator[^>]*>(.*?)</dc:creator>", "")));
		fixedLayout = opf.matches("(?s).*rendition:layout\"[^>]*>\\s*pre-paginated.*");
		String spineTag = firstGroup(opf, "(<spine\\b[^>]*>)", "");
		progression = attr(spineTag, "page-progression-direction");

		Map<String, String> hrefs = new HashMap<String, String>();
		Map<String, String> types = new HashMap<String, String>();
		String navPath = null;
		Matcher items = Pattern.compile("<item\\b[^>]*>").matcher(opf);
		while (items.find()) {
			String tag = items.group();
			String id = attr(tag, "id");
			String href = attr(tag, "href");
			if (id == null || href == null) {
				continue;
			}
			String path = resolve(base, href);
			hrefs.put(id, path);
			types.put(id, attr(tag, "media-type"));
			String props = attr(tag, "properties");
			if (props != null && (" " + props + " ").contains(" nav ")) {
				navPath = path;
			}
		}
		Matcher refs = Pattern.compile("<itemref\\b[^>]*>").matcher(opf);
		while (refs.find()) {
			String tag = refs.group();
			String path = hrefs.get(attr(tag, "idref"));
			if (path == null) {
				continue;
			}
			String props = attr(tag, "properties");
			spinePaths.add(path);
			spineProperties.add(props == null ? "" : props);
			spineStarts.add((long) text.length());
			String doc = readText(reader, path);
			if (doc != null) {
				if (baseSize == null) {
					String viewport = firstGroup(doc, "<meta[^>]*name=\"viewport\"[^>]*content=\"([^\"]*)\"", null);
					if (viewport != null) {
						int w = intGroup(viewport, "width\\s*=\\s*(\\d+)");
						int h = intGroup(viewport, "height\\s*=\\s*(\\d+)");
						if (w > 0 && h > 0) {
							baseSize = new int[] {w, h};
						}
					}
				}
				appendDocumentText(doc, dirOf(path));
			}
		}
		if (spinePaths.isEmpty()) {
			throw new IllegalStateException("empty spine");
		}
		if (navPath != null) {
			readNav(readText(reader, navPath), dirOf(navPath));
		} else {
			String ncxId = attr(spineTag, "toc");
			String ncxPath = ncxId != null ? hrefs.get(ncxId) : null;
			if (ncxPath != null) {
				readNcx(readText(reader, ncxPath), dirOf(ncxPath));
			}
		}
	}

	@Implementation
	protected void loadFontFromFontStream(ResettableInputStream in, String name, boolean second) {
		// The font's bytes are read through the stream as the library does; the stand-in draws with
		// the platform's default face.
		try {
			in.reset();
			int length = in.length();
			ByteBuffer buffer = ByteBuffer.allocate(8192);
			int total = 0;
			int read;
			while (total < length && (read = in.read(buffer)) > 0) {
				total += read;
				buffer.clear();
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read font " + name, e);
		}
	}

	@Implementation
	protected void close() {
		reader = null;
		pages.clear();
	}

	// ---------------------------------------------------------------- book facts

	@Implementation
	protected boolean isOMF() {
		return false;
	}

	@Implementation
	protected boolean isComic() {
		return fixedLayout;
	}

	@Implementation
	protected boolean isForceBinding() {
		return progression != null;
	}

	@Implementation
	protected int getInitialBinding() {
		return "rtl".equals(progression) ? 2 : 1;
	}

	@Implementation
	protected int getBinding() {
		return binding != 0 ? binding : getInitialBinding();
	}

	@Implementation
	protected String getBookTitle() {
		return title;
	}

	@Implementation
	protected String getBookAuthor() {
		return author;
	}

	@Implementation
	protected int[] getBaseSize() {
		if (baseSize != null) {
			return baseSize.clone();
		}
		return new int[] {pageWidth, pageHeight};
	}

	@Implementation
	protected long getMainCharacterCount() {
		return text.length();
	}

	// ---------------------------------------------------------------- layout

	@Implementation
	protected int parse(int width, int height, float scale, int binding, long charIndex, int direction, boolean fixed) {
		this.binding = binding;
		this.pageWidth = Math.max(1, width);
		this.pageHeight = Math.max(1, height);
		this.fontPx = Math.max(1f, BASE_FONT_DP * density * scale);
		pages.clear();
		pages.addAll(paginate(pageWidth, pageHeight, fontPx));
		// Laid out synchronously: no background command is pending.
		return 0;
	}

	@Implementation
	protected int getPageCount() {
		return Math.max(1, pages.size());
	}

	@Implementation
	protected int[] getPageSize(int index) {
		return new int[] {pageWidth, pageHeight};
	}

	@Implementation
	protected int[] getOriginalSize(int index) {
		return getBaseSize();
	}

	@Implementation
	protected int getSpread(int page) {
		long[] p = page(page);
		String props = p == null ? "" : spineProperties.get((int) p[0]);
		return props.contains("page-spread-center") ? 3 : 0;
	}

	@Implementation
	protected String getSpineProperties(int pageIndex) {
		long[] p = page(pageIndex);
		return p == null ? "" : spineProperties.get((int) p[0]);
	}

	@Implementation
	public long getCharIndexAtPage(int page) {
		long[] p = page(page);
		return p == null ? 0L : p[1];
	}

	@Implementation
	protected int getPageAtCharIndex(long charIndex) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i)[1] <= charIndex) {
				return i;
			}
		}
		return pages.isEmpty() ? -1 : 0;
	}

	@Implementation
	protected int getPageAtUrl(String url) {
		String path = url;
		int hash = path.indexOf('#');
		if (hash >= 0) {
			path = path.substring(0, hash);
		}
		int spine = spinePaths.indexOf(path);
		if (spine < 0) {
			return -1;
		}
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i)[0] == spine) {
				return i;
			}
		}
		return -1;
	}

	@Implementation
	protected boolean readyToRender(int pageIndex) {
		return reader != null;
	}

	@Implementation
	protected void getIndexList() {
		for (String[] entry : navEntries) {
			String path = entry[1];
			int hash = path.indexOf('#');
			if (hash >= 0) {
				path = path.substring(0, hash);
			}
			int spine = spinePaths.indexOf(path);
			if (spine >= 0) {
				realRenderer.addEpisode(entry[0], spineStarts.get(spine));
			}
		}
	}

	// ---------------------------------------------------------------- drawing

	@Implementation
	protected void render(Bitmap bitmap, int pageIndex) {
		long[] p = page(pageIndex);
		drawPage(bitmap, p, pageWidth, pageHeight, fontPx, pageIndex, true);
	}

	@Implementation
	protected void renderThumbnail(Bitmap bitmap, int[] actualSize) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float px = Math.max(1f, Math.min(w, h) / 20f);
		List<long[]> thumbPages = paginate(w, h, px);
		drawPage(bitmap, thumbPages.isEmpty() ? null : thumbPages.get(0), w, h, px, 0, false);
		actualSize[0] = w;
		actualSize[1] = h;
	}

	@Implementation
	protected boolean tapToPage(int pageIndex, int x, int y) {
		return touchToPage(pageIndex, x, y);
	}

	@Implementation
	protected boolean touchToPage(int pageIndex, int x, int y) {
		long[] p = page(pageIndex);
		if (p == null) {
			return false;
		}
		long hit = -1;
		for (Cell cell : layoutCells(p, pageWidth, pageHeight, fontPx)) {
			if (cell.rect.contains(x, y)) {
				hit = cell.index;
				break;
			}
		}
		if (hit < 0) {
			return false;
		}
		for (Anchor anchor : anchors) {
			if (anchor.start <= hit && hit < anchor.end) {
				for (Cell cell : layoutCells(p, pageWidth, pageHeight, fontPx)) {
					if (anchor.start <= cell.index && cell.index < anchor.end) {
						realRenderer.addAnchorRect(cell.rect.left, cell.rect.top, cell.rect.right, cell.rect.bottom);
					}
				}
				realRenderer.addAnchorResultUrl(anchor.href);
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- search

	/** Searches from the start of the given page; -1 when there is no match. */
	@Implementation
	protected long search(String query, int page) {
		return indexOf(query, getCharIndexAtPage(page));
	}

	/** Searches from the next page, wrapping to the start of the book. */
	@Implementation
	protected long next(String query, int page) {
		long found = page + 1 < pages.size() ? indexOf(query, getCharIndexAtPage(page + 1)) : -1L;
		return found >= 0 ? found : indexOf(query, 0);
	}

	/** Searches backwards from the start of the given page, wrapping to the end of the book. */
	@Implementation
	protected long prev(String query, int page) {
		long from = getCharIndexAtPage(page) - 1;
		long found = from >= 0 ? text.lastIndexOf(query, (int) from) : -1;
		return found >= 0 ? found : text.lastIndexOf(query);
	}

	private long indexOf(String query, long from) {
		if (query == null || query.isEmpty()) {
			return -1L;
		}
		return text.indexOf(query, (int) Math.min(from, text.length()));
	}

	// ---------------------------------------------------------------- layout helpers

	private static final class Cell {
		final long index;
		final char ch;
		final Rect rect;

		Cell(long index, char ch, Rect rect) {
			this.index = index;
			this.ch = ch;
			this.rect = rect;
		}
	}

	private long[] page(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	/** Cells of spine document s in plain lines of cols cells: {char index, row, column}. */
	private List<long[]> flow(int s, int cols) {
		List<long[]> cells = new ArrayList<long[]>();
		long end = s + 1 < spineStarts.size() ? spineStarts.get(s + 1) : text.length();
		int row = 0;
		int col = 0;
		for (long i = spineStarts.get(s); i < end; i++) {
			char c = text.charAt((int) i);
			if (c == '\n') {
				row++;
				col = 0;
				continue;
			}
			if (col >= cols) {
				row++;
				col = 0;
			}
			cells.add(new long[] {i, row, col});
			col++;
		}
		return cells;
	}

	/** Page entries: {spine index, first char index, end char index, first row}. */
	private List<long[]> paginate(int width, int height, float px) {
		List<long[]> result = new ArrayList<long[]>();
		int cols = columns(width, px);
		int rows = rows(height, px);
		for (int s = 0; s < spinePaths.size(); s++) {
			List<long[]> cells = flow(s, cols);
			long end = s + 1 < spineStarts.size() ? spineStarts.get(s + 1) : text.length();
			long lastRow = cells.isEmpty() ? 0 : cells.get(cells.size() - 1)[1];
			long count = lastRow / rows + 1;
			int c = 0;
			for (long k = 0; k < count; k++) {
				long first = k * rows;
				long start = c < cells.size() ? cells.get(c)[0] : end;
				while (c < cells.size() && cells.get(c)[1] < first + rows) {
					c++;
				}
				long stop = c < cells.size() ? cells.get(c)[0] : end;
				result.add(new long[] {s, k == 0 ? spineStarts.get(s) : start, stop, first});
			}
		}
		return result;
	}

	private List<Cell> layoutCells(long[] p, int width, int height, float px) {
		List<Cell> cells = new ArrayList<Cell>();
		if (p == null) {
			return cells;
		}
		int rows = rows(height, px);
		int margin = Math.round(px);
		float lineHeight = px * 1.5f;
		for (long[] cell : flow((int) p[0], columns(width, px))) {
			long row = cell[1] - p[3];
			if (row < 0 || row >= rows) {
				continue;
			}
			int left = margin + Math.round(cell[2] * px);
			int top = margin + Math.round(row * lineHeight);
			cells.add(new Cell(cell[0], text.charAt((int) cell[0]),
					new Rect(left, top, left + Math.round(px), top + Math.round(px))));
		}
		return cells;
	}

	private static int columns(int width, float px) {
		return Math.max(1, (int) ((width - 2 * px) / px));
	}

	private static int rows(int height, float px) {
		return Math.max(1, (int) ((height - 4 * px) / (px * 1.5f)));
	}

	private void drawPage(Bitmap bitmap, long[] p, int width, int height, float px, int pageIndex, boolean report) {
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		canvas.scale((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(px);
		for (Cell cell : layoutCells(p, width, height, px)) {
			if (!Character.isWhitespace(cell.ch)) {
				canvas.drawText(String.valueOf(cell.ch), cell.rect.left, cell.rect.bottom, paint);
			}
			if (report) {
				realRenderer.addText(cell.ch, (int) (cell.index >>> 32), (int) cell.index,
						cell.rect.left, cell.rect.top, cell.rect.right, cell.rect.bottom, false);
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(pageIndex + 1), width / 2f, height - px, paint);
		canvas.restore();
	}

	// ---------------------------------------------------------------- EPUB reading

	private static String findOpfPath(HBReader reader) {
		String container = readText(reader, "META-INF/container.xml");
		if (container != null) {
			String path = firstGroup(container, "full-path=\"([^\"]+)\"", null);
			if (path != null) {
				return path;
			}
		}
		List entries = reader.getEntries();
		if (entries != null) {
			for (Object entry : entries) {
				if (String.valueOf(entry).toLowerCase().endsWith(".opf")) {
					return String.valueOf(entry);
				}
			}
		}
		return null;
	}

	private static String readText(HBReader reader, String path) {
		ByteBuffer buffer = reader.getByteBuffer(path);
		if (buffer == null) {
			return null;
		}
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Appends a document's body text: block ends become line breaks, links are remembered. */
	private void appendDocumentText(String doc, String dir) {
		String body = doc.replaceAll("(?is)<head\\b.*?</head>", "")
				.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")
				.replaceAll("(?s)<[?!][^>]*>", "");
		Matcher m = Pattern.compile("(?s)<(/?)([a-zA-Z0-9:]+)([^>]*)>|([^<]+)").matcher(body);
		long anchorStart = -1;
		String anchorHref = null;
		while (m.find()) {
			if (m.group(4) != null) {
				String chunk = unescape(m.group(4)).replaceAll("\\s+", " ");
				if (chunk.equals(" ") && (text.length() == 0 || text.charAt(text.length() - 1) == '\n')) {
					continue;
				}
				text.append(chunk);
				continue;
			}
			boolean closing = m.group(1).length() > 0;
			String name = m.group(2).toLowerCase();
			if (name.equals("a")) {
				if (!closing) {
					String href = attr(m.group(3), "href");
					if (href != null) {
						anchorStart = text.length();
						anchorHref = href.contains("://") || href.startsWith("mailto:") ? href : resolve(dir, href);
					}
				} else if (anchorHref != null) {
					anchors.add(new Anchor(anchorStart, text.length(), anchorHref));
					anchorHref = null;
				}
			} else if (name.matches("p|div|br|li|h[1-6]|tr|section|blockquote")
					&& text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
				text.append('\n');
			}
		}
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
			text.append('\n');
		}
	}

	private void readNav(String nav, String dir) {
		if (nav == null) {
			return;
		}
		String toc = firstGroup(nav, "(?s)<nav\\b[^>]*toc[^>]*>(.*?)</nav>", nav);
		Matcher m = Pattern.compile("(?s)<a\\b([^>]*)>(.*?)</a>").matcher(toc);
		while (m.find()) {
			String href = attr(m.group(1), "href");
			if (href != null) {
				navEntries.add(new String[] {unescape(stripTags(m.group(2))).trim(), resolve(dir, href)});
			}
		}
	}

	private void readNcx(String ncx, String dir) {
		if (ncx == null) {
			return;
		}
		Matcher m = Pattern.compile("(?s)<navLabel>\\s*<text>(.*?)</text>\\s*</navLabel>\\s*<content\\b([^>]*)>").matcher(ncx);
		while (m.find()) {
			String src = attr(m.group(2), "src");
			if (src != null) {
				navEntries.add(new String[] {unescape(m.group(1)).trim(), resolve(dir, src)});
			}
		}
	}

	private static String attr(String tag, String name) {
		if (tag == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?:^|\\s)" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(3);
	}

	private static String firstGroup(String s, String regex, String fallback) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
		return m.find() ? m.group(1) : fallback;
	}

	private static int intGroup(String s, String regex) {
		String g = firstGroup(s, regex, null);
		return g == null ? 0 : Integer.parseInt(g);
	}

	private static String stripTags(String s) {
		return s.replaceAll("(?s)<[^>]*>", "");
	}

	private static String unescape(String s) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else {
				r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
						: e.equals("quot") ? "\"" : e.equals("apos") ? "'" : " ";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static String dirOf(String path) {
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash + 1);
	}

	/** Resolves a relative href against a directory inside the book, keeping any fragment. */
	private static String resolve(String dir, String href) {
		String fragment = "";
		int hash = href.indexOf('#');
		if (hash >= 0) {
			fragment = href.substring(hash);
			href = href.substring(0, hash);
		}
		if (href.isEmpty()) {
			return fragment;
		}
		List<String> parts = new ArrayList<String>();
		for (String part : (dir + href).split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder b = new StringBuilder();
		for (String part : parts) {
			if (b.length() > 0) {
				b.append('/');
			}
			b.append(part);
		}
		return b.append(fragment).toString();
	}
}
