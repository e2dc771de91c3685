package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfLayout;

/**
 * Stand-in for the native XMDF library xmdf_CA (not a real XMDF engine): the state that the
 * Robolectric shadows of XmdfApp, XmdfViewer, BookView and the controllers share. One BookView
 * lives at a time, so one global state is enough.
 *
 * A book is a file whose length gives its pages (one page per PAGE_BYTES, at least one); a missing
 * or empty file cannot be read, as a broken one in the library. Each page
 * is drawn plainly through the app's XmdfDraw callbacks: the background, then the page number in
 * the middle, in the colours and size of the current font info; then the ImageUpdateListener is
 * told (start / completed) and the ScrollUpdateListener gets the new position with no
 * over-scroll. Position, history, font info and pause state answer the controllers. A book is
 * one body flow (BODY_FLOW), and a position in it is its page, as the offset of a BookMark.
 *
 * A page's text is its block of the file, in lines. A line "# TITLE" is a heading: the table of
 * contents lists the headings, each leading to its page. A line starting with http://, https://,
 * tel: or mailto: is a link, "search: WORD" a string-search link for WORD, and "sound: NAME
 * BASE64" a sound (the sound file in Base64): Enter runs the page's first event, a link through
 * the KeyControlListener, a sound written to the files dir and handed to the
 * MediaControlCommandListener to play, as the library does. A search goes through the pages after
 * the current one, then from the first, and shows the first page whose text holds the word.
 *
 * A book whose pages hold a line "cells: N" (N cells on that page, one where a page has no such
 * line) is a comic: it reports the comic flow, comic only, and shows one cell at a time, numbered
 * through the book; keys and taps go from cell to cell. A BookMark's charID is the cell on its page.
 *
 * The book's user data file beside it (the book's name with ".udt", as the app expects it:
 * <content id>.udt next to <content id>.zbf) keeps its state in this stand-in's own plain format:
 * closing writes the page, cell and history there; opening reads the history back, and the page
 * and cell too when no bookmark is given, so the book opens where it was closed.
 */
final class XmdfCaStandIn {

    /** Bytes of the book file that make one page. */
    static final int PAGE_BYTES = 1024;
    /** The flow ID of a book's body, the one flow a book has here. */
    static final long BODY_FLOW = 1;
    /** Glyph size when the font info sets none. */
    static final int DEFAULT_CHAR_SIZE = 25;

    // setActiveObject
    static XmdfDraw draw;
    static ImageUpdateListener imageUpdate;
    static ScrollUpdateListener scrollUpdate;
    static KeyControlListener keyControl;
    static MediaControlCommandListener mediaControl;
    static String filesDir;

    // the open book
    static int status = XmdfViewer.STATUS_NOT_OPEN;
    static String path;
    static byte[] bytes;
    static int pageCount;
    static int page;
    /** A comic's cells per page; null for a text book. */
    static int[] cells;
    /** The cell shown on a comic's page, from 0. */
    static int cell;
    static Canvas canvas;
    static Rect windowRect;
    static FontInfo fontInfo;
    static boolean paused;
    static final Deque<Integer> backHistory = new ArrayDeque<Integer>();
    static final Deque<Integer> nextHistory = new ArrayDeque<Integer>();

    private XmdfCaStandIn() {
    }

    static void reset() {
        draw = null;
        imageUpdate = null;
        scrollUpdate = null;
        keyControl = null;
        mediaControl = null;
        filesDir = null;
        closeBook();
    }

    private static void closeBook() {
        status = XmdfViewer.STATUS_NOT_OPEN;
        path = null;
        bytes = null;
        pageCount = 0;
        page = 0;
        cells = null;
        cell = 0;
        canvas = null;
        windowRect = null;
        fontInfo = null;
        paused = false;
        backHistory.clear();
        nextHistory.clear();
    }

    static File bookFile(String bookPath) {
        if (bookPath == null) {
            throw new IllegalArgumentException("path is null");
        }
        File file = new File(bookPath);
        if (!file.isFile() || file.length() == 0) {
            throw new IllegalStateException("cannot read " + bookPath);
        }
        return file;
    }

    static SimpleBookInfo simpleBookInfo(String bookPath) {
        File file = bookFile(bookPath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        // display size 0x0: the book has no fixed page size, the viewer uses its whole area
        return new SimpleBookInfo("file", name, title, null, null, null,
                (short) SimpleBookInfo.XE_PROTECT_FREE, null, null, null, null, null, null, null, null,
                null, (short) 0, (short) 0, 0L, 0L, null, true, false, false, false, false,
                (short) 0, null, null, null, null, null);
    }

    static void open(String bookPath, BookMark start, FontInfo info, Canvas target, Rect rect) {
        if (status != XmdfViewer.STATUS_NOT_OPEN) {
            throw new IllegalStateException("a book is already open");
        }
        File file = bookFile(bookPath);
        if (target == null || rect == null) {
            throw new IllegalArgumentException("no canvas");
        }
        closeBook();
        path = bookPath;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + bookPath, e);
        }
        pageCount = (int) Math.max(1L, file.length() / PAGE_BYTES);
        cells = comicCells();
        page = start == null ? 0 : pageOf(start);
        cell = start == null ? 0 : cellOf(start);
        readUserData(start == null);
        canvas = target;
        windowRect = new Rect(rect);
        fontInfo = new FontInfo();
        mergeFontInfo(info);
        status = XmdfViewer.STATUS_OPENED;
        render();
    }

    static BookMark close() {
        checkOpen();
        BookMark bookMark = bookMark();
        writeUserData();
        closeBook();
        return bookMark;
    }

    /** The user data file of the open book: its name with ".udt" in place of its extension. */
    static File userDataFile() {
        File book = new File(path);
        String name = book.getName();
        int dot = name.lastIndexOf('.');
        return new File(book.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".udt");
    }

    /** Lines "page N", "cell N", "back N N ..." and "next N N ..." (the history, latest first). */
    static void writeUserData() {
        StringBuilder data = new StringBuilder("page " + page + "\ncell " + cell + "\nback");
        for (int at : backHistory) {
            data.append(' ').append(at);
        }
        data.append("\nnext");
        for (int at : nextHistory) {
            data.append(' ').append(at);
        }
        try {
            Files.write(userDataFile().toPath(), (data + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + userDataFile(), e);
        }
    }

    /** Takes the history from the user data file, and with atClose the page and cell closed at. */
    static void readUserData(boolean atClose) {
        File file = userDataFile();
        if (!file.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] words = line.trim().split(" ");
                for (int i = 1; i < words.length; i++) {
                    int value = Integer.parseInt(words[i]);
                    if (words[0].equals("back") || words[0].equals("next")) {
                        (words[0].equals("back") ? backHistory : nextHistory).addLast(clamp(value));
                    } else if (atClose && words[0].equals("page")) {
                        page = clamp(value);
                    } else if (atClose && words[0].equals("cell")) {
                        cell = cells == null ? 0 : Math.max(0, Math.min(cells[page] - 1, value));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    static void checkOpen() {
        if (status == XmdfViewer.STATUS_NOT_OPEN) {
            throw new IllegalStateException("no book is open");
        }
    }

    static BookMark bookMark() {
        checkOpen();
        BookMark bookMark = new BookMark();
        bookMark.setFlowID(BODY_FLOW);
        bookMark.setCharID(cell);
        bookMark.setBlockNo(0);
        bookMark.setOffset(page);
        bookMark.setContentsName(path);
        return bookMark;
    }

    /** The page a bookmark points at (its offset in the body flow). */
    static int pageOf(BookMark mark) {
        return (int) Math.max(0, Math.min(pageCount - 1, mark.getOffset()));
    }

    /** The cell on its page a bookmark points at (its charID; 0 in a text book). */
    static int cellOf(BookMark mark) {
        return cells == null ? 0 : (int) Math.max(0, Math.min(cells[pageOf(mark)] - 1, mark.getCharID()));
    }

    /** The comic's cells per page from the lines "cells: N", or null when no page has one. */
    static int[] comicCells() {
        int[] counts = new int[pageCount];
        boolean comic = false;
        for (int i = 0; i < pageCount; i++) {
            counts[i] = 1;
            for (String line : lines(i)) {
                if (line.startsWith("cells: ")) {
                    counts[i] = Math.max(1, Integer.parseInt(line.substring(7).trim()));
                    comic = true;
                }
            }
        }
        return comic ? counts : null;
    }

    /** The flows the open book shows: the comic flow of a comic-only book, else the body. */
    static int contentsInfo() {
        if (status == XmdfViewer.STATUS_NOT_OPEN) {
            return 0;
        }
        return cells == null ? XmdfViewer.DISPLAY_FLOW_BODY
                : XmdfViewer.DISPLAY_FLOW_COMIC | XmdfViewer.DISPLAY_BOOK_COMIC_ONLY;
    }

    /** The number of the cell shown, from 1 (a text book's page is its one cell). */
    static int cellNumber() {
        checkOpen();
        int number = cell + 1;
        for (int i = 0; i < page; i++) {
            number += cells == null ? 1 : cells[i];
        }
        return number;
    }

    static int cellCount() {
        checkOpen();
        int count = 0;
        for (int i = 0; i < pageCount; i++) {
            count += cells == null ? 1 : cells[i];
        }
        return count;
    }

    static int clamp(int target) {
        return Math.max(0, Math.min(pageCount - 1, target));
    }

    /** Jumps to a page and records the jump in the history. */
    static void jump(int target) {
        jump(target, 0);
    }

    /** Jumps to a cell of a page (0 in a text book) and records the jump in the history. */
    static void jump(int target, int targetCell) {
        checkOpen();
        int to = clamp(target);
        if (to != page || targetCell != cell) {
            backHistory.push(page);
            nextHistory.clear();
            page = to;
            cell = targetCell;
        }
        render();
    }

    /** Turns one page, in a comic one cell; true if it changed. */
    static boolean turn(int delta) {
        checkOpen();
        if (cells != null) {
            int number = cellNumber() + delta;
            if (number < 1 || number > cellCount()) {
                return false;
            }
            int[] at = locate(number);
            page = at[0];
            cell = at[1];
            render();
            return true;
        }
        int to = clamp(page + delta);
        if (to == page) {
            return false;
        }
        page = to;
        render();
        return true;
    }

    /** A comic's cell by its number: its page and its cell on the page. */
    private static int[] locate(int number) {
        int at = 0;
        int rest = number - 1;
        while (rest >= cells[at]) {
            rest -= cells[at];
            at++;
        }
        return new int[] {at, rest};
    }

    static void history(boolean back) {
        checkOpen();
        Deque<Integer> from = back ? backHistory : nextHistory;
        Deque<Integer> to = back ? nextHistory : backHistory;
        if (!from.isEmpty()) {
            to.push(page);
            page = from.pop();
            cell = 0;
            render();
        }
    }

    static int rate() {
        checkOpen();
        return pageCount <= 1 ? 100 : page * 100 / (pageCount - 1);
    }

    static void jumpByRate(int rate) {
        if (rate < 0 || rate > 100) {
            throw new IllegalArgumentException("rate " + rate);
        }
        checkOpen();
        jump(Math.round(rate * (pageCount - 1) / 100f));
    }

    static void jumpByCell(int number) {
        checkOpen();
        if (number < 1 || number > cellCount()) {
            throw new IllegalArgumentException("cell " + number);
        }
        if (cells == null) {
            jump(number - 1);
            return;
        }
        int[] at = locate(number);
        jump(at[0], at[1]);
    }

    /** The lines of a page: its block of the file, the last page with the rest. */
    static String[] lines(int index) {
        int from = index * PAGE_BYTES;
        int to = index == pageCount - 1 ? bytes.length : from + PAGE_BYTES;
        return new String(bytes, from, to - from, StandardCharsets.UTF_8).split("\n");
    }

    /** The table of contents: a bookmark for each heading, named by it, at its page. */
    static List<BookMark> contents() {
        checkOpen();
        List<BookMark> entries = new ArrayList<BookMark>();
        for (int i = 0; i < pageCount; i++) {
            for (String line : lines(i)) {
                if (line.startsWith("# ")) {
                    BookMark entry = new BookMark();
                    entry.setFlowID(BODY_FLOW);
                    entry.setOffset(i);
                    entry.setSioriString(line.substring(2).trim());
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /** Enter: runs the first event on the page (a link or a sound). */
    static void enter() {
        checkOpen();
        String[] links = {"http://", "https://", "tel:", "mailto:"};
        long[] kinds = {EventExecInfo.XMDF_EVENT_URL, EventExecInfo.XMDF_EVENT_URL, EventExecInfo.XMDF_EVENT_TEL,
                EventExecInfo.XMDF_EVENT_MAILTO};
        for (String line : lines(page)) {
            String text = line.trim();
            for (int k = 0; k < links.length; k++) {
                if (text.startsWith(links[k]) && keyControl != null) {
                    keyControl.enterKeyPressed(new EventExecInfo(kinds[k], text, (short) 0, null));
                    return;
                }
            }
            if (text.startsWith("search: ") && keyControl != null) {
                keyControl.enterKeyPressed(new EventExecInfo(EventExecInfo.XMDF_EVENT_EDITBOX, text.substring(8).trim(),
                        (short) EventExecInfo.XE_KEYINPUT_TYPE_KANJI, null));
                return;
            }
            if (text.startsWith("sound: ") && mediaControl != null) {
                String[] sound = text.substring(7).trim().split(" ");
                File out = new File(filesDir, sound[0]);
                try {
                    Files.write(out.toPath(), Base64.getDecoder().decode(sound[1]));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                mediaControl.playSound(out.getPath(), 0L, 0, null);
                return;
            }
        }
    }

    /** Jumps to the next page (round the book) whose text holds the word; false if none does. */
    static boolean search(String word) {
        checkOpen();
        if (word.isEmpty()) {
            return false;
        }
        for (int i = 1; i <= pageCount; i++) {
            int at = (page + i) % pageCount;
            if (String.join("\n", lines(at)).contains(word)) {
                jump(at);
                return true;
            }
        }
        return false;
    }

    static BookConfig bookConfig() {
        checkOpen();
        BookConfig config = new BookConfig();
        config.topOfBookAvailable = true;
        config.endOfBookAvailable = true;
        config.fontSizeAvailable = true;
        config.directionAvailable = true;
        config.historyBackwardAvailable = !backHistory.isEmpty();
        return config;
    }

    /** Bounds of the page number on the page, as drawn by render(). */
    static Rect numberBounds() {
        int size = charSize();
        int length = String.valueOf(cellNumber()).length();
        int width = windowRect.width();
        int height = windowRect.height();
        int left = (width - length * size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + length * size, top + size);
    }

    static int charSize() {
        int size = (fontInfo.getFlag() & FontInfo.CHAR_FLAG_SIZE) != 0 ? fontInfo.getCharSizeIndex() : 0;
        return size > 0 ? size : DEFAULT_CHAR_SIZE;
    }

    /** Draws the current page through the XmdfDraw callbacks, as the library does. */
    static void render() {
        if (status == XmdfViewer.STATUS_NOT_OPEN || canvas == null) {
            return;
        }
        if (imageUpdate != null) {
            imageUpdate.start();
        }
        if (draw != null) {
            int background = colour(FontInfo.CHAR_FLAG_BG_COLOR, "bgcolor", Color.WHITE);
            int foreground = colour(FontInfo.CHAR_FLAG_FG_COLOR, "fgcolor", Color.BLACK);
            // XmdfDraw.drawFillRectXY2 takes the height as "right" and the width as "bottom"
            draw.drawFillRectXY2(0, 0, windowRect.height(), windowRect.width(), background, canvas);
            // the page number; a comic's cell number (a text book's page is its one cell)
            String number = String.valueOf(cellNumber());
            String fontName = XmdfLayout.getUsableFontName(fontInfo.getFontName());
            int size = charSize();
            Rect box = numberBounds();
            for (int i = 0; i < number.length(); i++) {
                int x = box.left + i * size;
                draw.drawCharXY2(x, box.top, size, size, x, box.top, x + size, box.top + size,
                        number.charAt(i), foreground, background, 0, 0, fontInfo.getBoldFlag(), true,
                        false, false, fontName, canvas);
            }
        }
        if (imageUpdate != null) {
            imageUpdate.completed();
        }
        if (scrollUpdate != null) {
            // no over-scroll strip: pages turn whole
            scrollUpdate.updateScroll(0, 0, false, false, false, 0, 0);
        }
    }

    private static int colour(long flagBit, String field, int fallback) {
        if ((fontInfo.getFlag() & flagBit) == 0) {
            return fallback;
        }
        return (Integer) read(fontInfo, field);
    }

    /** FontInfo fields by flag bit, read and written as the library reads them (by field). */
    private static final Object[][] FONT_FIELDS = {
            {FontInfo.CHAR_FLAG_SIZE, "size"},
            {FontInfo.CHAR_FLAG_DIR, "dir_flag"},
            {FontInfo.CHAR_FLAG_LINE_PITCH, "line_pitch"},
            {FontInfo.CHAR_FLAG_RUBY, "ruby_flag"},
            {FontInfo.CHAR_FLAG_TEXT_RUBY_TYPE, "text_ruby_type"},
            {FontInfo.CHAR_FLAG_BOLD, "bold_flag"},
            {FontInfo.CHAR_FLAG_FIT, "fit_flag"},
            {FontInfo.CHAR_FLAG_MOTITYPE, "motitype_flag"},
            {FontInfo.CHAR_FLAG_CHAR_PITCH, "char_pitch"},
            {FontInfo.CHAR_FLAG_MARGIN, "margin"},
            {FontInfo.CHAR_FLAG_LINK_UNDERLINE, "link_underline_flag"},
            {FontInfo.CHAR_FLAG_MAGNIFY, "magnify_rate"},
            {FontInfo.CHAR_FLAG_FONTNAME, "fontName"},
            {FontInfo.CHAR_FLAG_HARDWARE_VIBRATION, "hardware_vibration_flag"},
            {FontInfo.CHAR_FLAG_FG_COLOR, "fgcolor"},
            {FontInfo.CHAR_FLAG_BG_COLOR, "bgcolor"},
            {FontInfo.CHAR_FLAG_LK_COLOR, "link_fgcolor"},
            {FontInfo.CHAR_FLAG_BACKLIGHT, "backlight_blink_flag"},
            {FontInfo.CHAR_FLAG_TELOP_RATE, "telop_rate"},
    };

    /** Takes over the fields whose flag bit is set in the given font info. */
    static void mergeFontInfo(FontInfo info) {
        if (info == null) {
            return;
        }
        long flags = info.getFlag();
        for (Object[] entry : FONT_FIELDS) {
            if ((flags & ((Number) entry[0]).longValue()) != 0) {
                write(fontInfo, (String) entry[1], read(info, (String) entry[1]));
            }
        }
        write(fontInfo, "flag", fontInfo.getFlag() | flags);
        for (String table : new String[] {"charPitchData", "fontSizeData", "marginData", "linePitchData"}) {
            Object value = read(info, table);
            if (value != null) {
                write(fontInfo, table, value);
            }
        }
    }

    /** A copy of the current font info. */
    static FontInfo fontInfoCopy() {
        checkOpen();
        FontInfo copy = new FontInfo();
        FontInfo current = fontInfo;
        fontInfo = copy;
        mergeFontInfo(current);
        fontInfo = current;
        return copy;
    }

    private static Object read(Object target, String name) {
        try {
            Field field = FontInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object target, String name, Object value) {
        try {
            Field field = FontInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
