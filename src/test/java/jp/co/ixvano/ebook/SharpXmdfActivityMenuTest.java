package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubhost.AppStart;
import stubhost.Host;

/**
 * Reading the XMDF volume (format 30, "XMDF Novel 1", 5 pages) from the program's start: the title
 * detail downloads it and opens it in SharpXmdfActivity; pages turn by flick and jump through a
 * bookmark; the page, the bookmark and the text size are there when the volume is opened again;
 * back leaves the reader for the shelf. Keys turn pages, Enter runs the page's link or sound, and
 * the menu's contents, slider, last read, undo, app information, help, server bookmarks, next
 * volume and title work. A volume whose stored file is damaged is offered for download again. A
 * comic ("XMDF Comic 1", cells 3 + 2 on two pages) shows its cells one by one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class, qualifiers = "w400dp-h1400dp")
public class SharpXmdfActivityMenuTest {

	private AppStart start;
	private Host host;

	@Before
	public void toShelf() throws Exception {
		start = AppStart.begin();
		start.toShelf("1001");
		host = start.host;
	}

	@After
	public void stop() {
		// the reader keeps one book open in the XMDF library until it closes
		for (int i = 0; i < 4 && start.host.current() instanceof SharpXmdfActivity; i++) {
			start.host.back();
		}
		start.stop();
	}

	@Test
	public void readsTheVolumeAndKeepsItsBookmarkAndTextSize() {
		XmdfUIBase book = download();
		assertEquals(5, book.getAllCellCount());
		assertEquals(1, book.getCurrentCellNumber());

		// the book binds on the right: a flick to the right turns forward
		flick(120);
		flick(120);
		assertEquals(3, book.getCurrentCellNumber());
		menuKey();
		host.tap("Bookmarks");
		menuKey();
		flick(120);
		assertEquals(4, book.getCurrentCellNumber());

		menuKey();
		host.tap("Move");
		tapLast("Bookmarks");
		host.tap("50 % ");
		assertEquals(3, book.getCurrentCellNumber());

		byte textSize = book.getFontInfo().getCharSizeIndex();
		host.tap("Settings");
		host.tap("Text size");
		host.tap("Largest");
		byte largest = book.getFontInfo().getCharSizeIndex();
		assertNotEquals(textSize, largest);

		host.back();
		host.back();
		host.back();
		assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);

		host.tap("XMDF Novel 1");
		book = ((SharpXmdfActivity) host.current()).getXmdfUIBase();
		assertEquals(3, book.getCurrentCellNumber());
		assertEquals(largest, book.getFontInfo().getCharSizeIndex());
		menuKey();
		host.tap("Move");
		tapLast("Bookmarks");
		assertTrue(host.screen(), host.screen().contains("50 % "));
	}

	@Test
	public void keysTurnThePage() {
		XmdfUIBase book = download();
		leaveTouchMode();
		host.key("DPAD_DOWN");
		assertEquals(2, book.getCurrentCellNumber());
		host.key("DPAD_UP");
		assertEquals(1, book.getCurrentCellNumber());
	}

	@Test
	public void contentsLeadToTheirPage() {
		XmdfUIBase book = download();
		leaveTouchMode();
		host.key("DPAD_DOWN");
		host.key("DPAD_DOWN");
		menuKey();
		host.tap("Move");
		host.tap("Opening");
		assertEquals(1, book.getCurrentCellNumber());
		// DEL goes back through the history of jumps (once the page has the focus again)
		leaveTouchMode();
		host.key("DEL");
		assertEquals(3, book.getCurrentCellNumber());
	}

	@Test
	public void enterOpensTheLinkOnThePage() {
		download();
		leaveTouchMode();
		host.key("ENTER");
		assertEquals("https://www.example.com/xmdf-novel", host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void aSearchLinkFindsTheWordsPageAndAMissingWordIsAnswered() {
		XmdfUIBase book = download();
		leaveTouchMode();
		host.key("DPAD_DOWN");
		host.key("DPAD_DOWN");
		// page 3 holds a search link for "lighthouse", a word of page 4
		host.key("ENTER");
		assertTrue(host.screen(), host.screen().contains("== dialog\nlighthouse\n"));
		// the field is drawn as a field of its dialog's theme (not of a light theme on a dark dialog)
		Dialog dialog = book.getInputDialog();
		List<View> field = new ArrayList<View>();
		find(dialog.getWindow().getDecorView(), "lighthouse", field);
		assertEquals(new EditText(dialog.getContext()).getCurrentTextColor(), ((TextView) field.get(0)).getCurrentTextColor());
		host.tap("Search");
		assertEquals(4, book.getCurrentCellNumber());

		host.key("DPAD_UP");
		host.key("ENTER");
		// the word is typed over the link's word in the dialog's field (which has the focus)
		host.key("MOVE_END");
		for (int i = 0; i < "lighthouse".length(); i++) {
			host.key("DEL");
		}
		for (char c : "albatross".toUpperCase().toCharArray()) {
			host.key(String.valueOf(c));
		}
		assertTrue(host.screen(), host.screen().contains("== dialog\nalbatross\n"));
		host.tap("Search");
		assertTrue(host.screen(), host.screen().contains("No matches found."));
		assertEquals(3, book.getCurrentCellNumber());
	}

	@Test
	public void enterPlaysTheSoundOnThePage() {
		ShadowMediaPlayer player = playTheSoundOnThePage();
		File sound = new File(host.current().getFilesDir(), "bell.wav");
		assertEquals(DataSource.toDataSource(sound.getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void leavingTheReaderReleasesItsSoundPlayer() {
		ShadowMediaPlayer player = playTheSoundOnThePage();
		host.back();
		assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void sliderLastReadAndUndo() {
		XmdfUIBase book = download();
		flick(120);
		flick(120);
		menuKey();
		// the slider dragged to its end by a finger
		SeekBar slider = (SeekBar) host.current().findViewById(R.id.menu_move_seekbar);
		int[] at = new int[2];
		slider.getLocationOnScreen(at);
		int y = at[1] + slider.getHeight() / 2;
		host.swipe(at[0] + slider.getWidth() / 2, y, at[0] + slider.getWidth() - 1, y);
		host.settle();
		assertEquals(5, book.getCurrentCellNumber());
		host.tap("Move");
		tapLast("Bookmarks");
		host.tap("Last read");
		assertEquals(3, book.getCurrentCellNumber());
		host.tap("Undo");
		assertEquals(5, book.getCurrentCellNumber());
	}

	@Test
	public void appInfoHelpServerBookmarksAndTitleBackToTheShelf() {
		download();
		SharpXmdfActivity reader = (SharpXmdfActivity) host.current();
		menuKey();
		host.tap("Bookmarks");
		host.tap("Settings");
		host.tap("App information");
		assertTrue(host.screen(), host.screen().contains("Check for updates"));
		host.back();
		host.back();
		host.tap("Help");
		assertEquals(ViewerState.VIEWER_HELP, reader.viewerState);
		host.back();

		// the bookmark goes to the server, and comes back after it is deleted here
		host.tap("Move");
		tapLast("Bookmarks");
		host.tap("Send / receive");
		host.tap("Send");
		host.tap("OK");
		assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
		host.tap("OK");
		host.back(); // the send / receive dialog stays open
		host.tap(host.current().findViewById(R.id.menu_move_bookmark_delete));
		host.tap("Delete");
		host.settleUntil(() -> reader.getBookmarkData().isEmpty());
		host.tap("Send / receive");
		host.tap("Receive");
		host.tap("OK");
		assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
		host.tap("OK");
		assertEquals(1, reader.getBookmarkData().size());

		host.back(); // the send / receive dialog
		host.back();
		host.tap(" XMDF Novel - XMDF Novel 1");
		assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
	}

	/** XMDF Novel has one volume: the store knows no volume 2, so Next has none to offer. */
	@Test
	public void nextOnTheLastVolumeSaysThereIsNoNextVolume() {
		download();
		menuKey();
		host.tap("Next");
		assertTrue(host.screen(), host.screen().contains("== dialog\nThere is no next volume."));
		// dark text on the dialog's white body
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message1);
		assertTrue(message.getText() + "", Color.luminance(message.getCurrentTextColor()) < 0.2f);
		host.tap("OK");
		host.tap(" XMDF Novel - XMDF Novel 1");
		assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher && host.outside.isEmpty());
	}

	@Test
	public void damagedVolumeIsOfferedForDownloadAgain() throws Exception {
		download();
		host.back();
		// the stored volume loses its book: only the header that ties it to the user is left
		ContentItem item = ((EbookApplication) host.current().getApplication()).getCache()
				.findContentById(1000000004L, "B10000000040001");
		File stored = new File(EbookUtil.getDownloadDir(host.current(), item.downloadedPosition)
				+ item.contentId + AppConstants.FILE_EXTENSION);
		byte[] header = Arrays.copyOf(Files.readAllBytes(stored.toPath()), 64);
		Files.write(stored.toPath(), header);

		host.tap("XMDF Novel 1");
		assertTrue(host.current() instanceof SharpXmdfActivity);
		assertTrue(host.screen(), host.screen().contains("This page cannot be read."));
		host.tap("Delete and download again");
		assertTrue(host.current() instanceof EBookNormalLauncher);
		assertTrue(host.screen(), host.screen().contains("item(s) will be downloaded."));
		host.tap("Start");
		assertEquals(5, ((SharpXmdfActivity) host.current()).getXmdfUIBase().getAllCellCount());
	}

	@Test
	@Config(qualifiers = "w400dp-h2400dp") // the comic's row is the shelf's last
	public void comicGoesFromCellToCell() {
		host.tap("XMDF Comic");
		host.tap("XMDF Comic 1");
		host.tap("Start");
		XmdfUIBase book = ((SharpXmdfActivity) host.current()).getXmdfUIBase();
		assertTrue(book.isShowingComicKoma());
		assertEquals(5, book.getAllCellCount());
		// a flick to the right goes on by one cell, over the page's end too; one to the left goes back
		flick(120);
		flick(120);
		flick(120);
		assertEquals(4, book.getCurrentCellNumber());
		flick(-120);
		assertEquals(3, book.getCurrentCellNumber());
		// in the comic flow the left key goes on
		leaveTouchMode();
		host.key("DPAD_LEFT");
		assertEquals(4, book.getCurrentCellNumber());
		host.back();
		assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
	}

	/** From the shelf: the title's detail, the volume, the download dialog's Start. */
	private XmdfUIBase download() {
		host.tap("XMDF Novel");
		host.tap("XMDF Novel 1");
		host.tap("Start");
		assertTrue(host.screen(), host.current() instanceof SharpXmdfActivity);
		return ((SharpXmdfActivity) host.current()).getXmdfUIBase();
	}

	private void menuKey() {
		host.key("MENU");
	}

	/**
	 * After touches the window is in touch mode, where the page has no focus: as on a device, the
	 * first key press only takes the window out of touch mode and gives the page the focus.
	 */
	/** Enter on the page's sound: the player it starts. */
	private ShadowMediaPlayer playTheSoundOnThePage() {
		// the device plays any sound file it is given (a minute long: still playing when looked at)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		download();
		leaveTouchMode();
		host.key("DPAD_DOWN");
		host.key("ENTER");
		return players.get(players.size() - 1);
	}

	private void leaveTouchMode() {
		host.key("DPAD_DOWN");
	}

	/** A quick horizontal flick across the page, dx pixels long. */
	private void flick(int dx) {
		host.swipe(160, 400, 160 + dx, 400);
	}

	/** Taps the last of the views showing the text (the move panel's tab under the menu's button). */
	private void tapLast(String text) {
		List<View> found = new ArrayList<View>();
		find(host.current().getWindow().getDecorView(), text, found);
		host.tap(found.get(found.size() - 1));
	}

	private static void find(View view, String text, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}
}
