/*
 * Runs NovelReader under Robolectric on a real chapter file written below NovelReader.SDPATH, then
 * checks its views, dialogs, started intents and database rows. The helpers do the shared steps:
 * write the file, build the intent, open the reader and wait for loading, tap a half of the page,
 * pick options items by index, and count rows. As the tests use it, the 11-item options list runs
 * 0 more apps, 1 screen mode, 2 share, 3 larger and 4 smaller font, 5 add bookmark, 6 bookmarks, 7
 * flip to, 8 themes and 10 about.
 */
package net.beldalix.map20201001ff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NovelReaderTest {

	// Three pages: two full lines of 999 characters each, then "end".
	static final String LINE = "x".repeat(998) + "\n";

	@Before
	public void writeChapter() throws Exception {
		// The file is written again before every test, so each test starts from the same three
		// pages.
		write("book", "a.txt", LINE + LINE + "end");
	}

	static void write(String dir, String name, String text) throws Exception {
		// This is the path Directory reads from, and an existing file there is overwritten.
		File f = new File(NovelReader.SDPATH + "/.eprint/" + dir + "/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	static Intent chapter(String file) {
		// There is no PAGE or IS_FROM_BOOKMARK extra, so the reader opens as it would from the
		// directory.
		return new Intent().putExtra("CHAPTER", new Chapter("Chapter " + file, file))
				.putExtra("EP_FILE_DIR", "book");
	}

	static ActivityController<NovelReader> open(Intent intent) throws Exception {
		// Loading can end after setup, so the loop waits for the loading view to hide. It runs up
		// to 500 rounds of 10 ms, about 5 s, and idles the main looper each round so posted
		// results run. It returns even if loading never ends.
		ActivityController<NovelReader> c = Robolectric.buildActivity(NovelReader.class, intent).setup();
		View loading = c.get().findViewById(R.id.loading_process);
		for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		return c;
	}

	static NovelReader open() throws Exception {
		return open(chapter("a.txt")).get();
	}

	static void idle() {
		// Runs the work queued on the main looper, which waits for this call under Robolectric's
		// paused looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(NovelReader r) {
		return ((TextView) r.findViewById(R.id.chapter_title)).getText().toString();
	}

	static TextView content(NovelReader r) {
		return r.findViewById(R.id.content);
	}

	static void tap(NovelReader r, boolean rightHalf) {
		TextView v = content(r);
		// Taps at a quarter or three quarters of the view's width; the tests show that the left
		// half goes back a page and the right half goes forward.
		float x = v.getWidth() * (rightHalf ? 0.75f : 0.25f);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		// The touch ends with a cancel rather than an up, so the touch makes no click itself and
		// performClick below is the only click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 5, 0));
		v.performClick();
	}

	static AlertDialog option(NovelReader r, int item) {
		r.findViewById(R.id.options).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Every use expects the options list to hold 11 items.
		assertEquals(11, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(item);
		idle();
		// Returns the dialog that the item opened, or the options dialog again if the item opened
		// none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static long rows(NovelReader r, String table) {
		// A second helper on the same novel.db, so it sees what the reader wrote.
		return DatabaseUtils.queryNumEntries(new NovelDbData(r).getReadableDatabase(), table);
	}

	@Test
	public void opensChapterOrShowsErrorTip() throws Exception {
		NovelReader r = open();
		// The title bar shows the page number over the page count.
		assertEquals("1/3", title(r));
		assertEquals(LINE, content(r).getText().toString());
		// Cursors that the activity manages must still be open after loading.
		for (Cursor managed : shadowOf(r).getManagedCursors())
			assertFalse(managed.isClosed());
		NovelReader missing = open(chapter("missing.txt")).get();
		assertEquals(View.VISIBLE, missing.findViewById(R.id.error_tip).getVisibility());
		// With no file loaded, add bookmark offers empty text and flip to changes nothing.
		assertEquals("", ((EditText) option(missing, 5).findViewById(R.id.add_bookmark_edit)).getText().toString());
		String unloaded = title(missing);
		AlertDialog flipTo = option(missing, 7);
		((EditText) flipTo.findViewById(R.id.page_number)).setText("2");
		ok(flipTo);
		assertEquals(unloaded, title(missing));
	}

	@Test
	public void tapsFlipByHalfAndStopAtEnds() throws Exception {
		NovelReader r = open();
		// A back tap on the first page stays there, and three forward taps from page 1 stop at
		// 3/3.
		tap(r, false);
		assertEquals("1/3", title(r));
		tap(r, true);
		tap(r, true);
		tap(r, true);
		assertEquals("3/3", title(r));
		assertEquals("end", content(r).getText().toString());
		tap(r, false);
		assertEquals("2/3", title(r));
	}

	@Test
	public void longPressAndOptionToggleFullScreen() throws Exception {
		NovelReader r = open();
		View toolbar = r.findViewById(R.id.top_toolbar);
		// A long press hides the top toolbar; option 1 then reads as normal mode, and choosing it
		// shows the toolbar again.
		content(r).performLongClick();
		assertEquals(View.GONE, toolbar.getVisibility());
		r.findViewById(R.id.options).performClick();
		assertEquals(r.getString(R.string.screen_normal_mode),
				ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
		option(r, 1);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void optionsStartMoreAppsShareBookmarksAndAbout() throws Exception {
		NovelReader r = open();
		option(r, 0);
		// getNextStartedActivity returns intents in start order, so each check reads the one just
		// started.
		Intent more = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(r.getString(R.string.more_uri), more.getDataString());
		option(r, 2);
		Intent share = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(r.getString(R.string.down_uri)));
		option(r, 6);
		assertEquals(Bookmarks.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		option(r, 10);
		assertEquals(About.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fontSizeStepsWithinBoundsAndIsKept() throws Exception {
		ActivityController<NovelReader> c = open(chapter("a.txt"));
		TextView content = content(c.get());
		float size = content.getTextSize();
		option(c.get(), 3);
		// Option 3 scales the text size by 1.1.
		assertEquals(size * 1.1f, content.getTextSize(), 0.01f);
		option(c.get(), 4);
		option(c.get(), 4);
		// The size is truncated to whole pixels, which is what the reopened reader is expected to
		// restore.
		float saved = (int) content.getTextSize();
		c.destroy();
		assertEquals(saved, content(open()).getTextSize(), 0f);
		// Unit 0 is pixels. At 50 px the larger step, and at 10 px the smaller step, leave the
		// size unchanged.
		content.setTextSize(0, 50);
		option(c.get(), 3);
		assertEquals(50f, content.getTextSize(), 0f);
		content.setTextSize(0, 10);
		option(c.get(), 4);
		assertEquals(10f, content.getTextSize(), 0f);
	}

	@Test
	public void addBookmarkOffersPageStartAndSkipsEmptyText() throws Exception {
		NovelReader r = open();
		// The offered text is the page's first 50 chars plus "...". OK adds one row, and text that
		// is only a space adds none.
		AlertDialog d = option(r, 5);
		EditText text = d.findViewById(R.id.add_bookmark_edit);
		assertEquals(LINE.substring(0, 50) + "...", text.getText().toString());
		ok(d);
		assertEquals(1, rows(r, "bookmark"));
		option(r, 5);
		text.setText(" ");
		ok(d);
		assertEquals(1, rows(r, "bookmark"));
	}

	@Test
	public void flipToClampsAndIgnoresEmptyField() throws Exception {
		NovelReader r = open();
		// Each pair is a typed page and the expected title. Pages count from 1, an empty field
		// changes nothing, and 40 and 0 clamp to the last and first page.
		String[][] inputs = {{"2", "2/3"}, {"", "2/3"}, {"40", "3/3"}, {"0", "1/3"}};
		for (String[] input : inputs) {
			AlertDialog d = option(r, 7);
			((EditText) d.findViewById(R.id.page_number)).setText(input[0]);
			ok(d);
			assertEquals(input[1], title(r));
		}
	}

	@Test
	public void themeChoiceRecoloursMarksAndIsKept() throws Exception {
		ActivityController<NovelReader> c = open(chapter("a.txt"));
		int dark = c.get().getColor(R.color.theme_dark_text_color);
		ListView themes = option(c.get(), 8).findViewById(R.id.themes_list);
		// Picks the second theme row, which the tests expect to be the dark theme; only that row
		// stays checked.
		themes.performItemClick(null, 1, 1);
		assertEquals(dark, content(c.get()).getCurrentTextColor());
		assertTrue(((CheckedTextView) themes.getAdapter().getView(1, null, themes)).isChecked());
		assertFalse(((CheckedTextView) themes.getAdapter().getView(2, null, themes)).isChecked());
		c.destroy();
		// A fresh reader, opened after the first is destroyed, keeps the dark text colour.
		assertEquals(dark, content(open()).getCurrentTextColor());
	}

	@Test
	public void helpShowsAtStartUntilUnticked() throws Exception {
		ActivityController<NovelReader> c = open(chapter("a.txt"));
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		CheckBox next = help.findViewById(R.id.display_next_time);
		// The help dialog opens with the reader with its box ticked. After unticking and
		// destroying, the next reader must show no new dialog, which comparing counts of shown
		// dialogs checks.
		assertTrue(next.isChecked());
		next.setChecked(false);
		c.destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		open();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void lastPageIsKeptUnlessOpenedFromBookmark() throws Exception {
		ActivityController<NovelReader> c = open(chapter("a.txt"));
		// Two forward taps reach page 3, and a new reader opened from the directory resumes there.
		// PAGE counts from 0, so 1 opens 2/3 even though history holds page 3.
		tap(c.get(), true);
		tap(c.get(), true);
		c.destroy();
		assertEquals("3/3", title(open()));
		Intent bookmark = chapter("a.txt").putExtra("PAGE", 1).putExtra("IS_FROM_BOOKMARK", true);
		assertEquals("2/3", title(open(bookmark).get()));
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		NovelReader r = open();
		shadowOf(r).clickMenuItem(R.id.bookmarks_btn);
		assertEquals(Bookmarks.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, rows(r, "settings"));
		// Each pair is a menu item and a view that its dialog must contain.
		int[][] dialogs = {{R.id.add_bookmark_btn, R.id.add_bookmark_edit}, {R.id.flipto_btn, R.id.page_number},
				{R.id.help_btn, R.id.display_next_time}};
		for (int[] item : dialogs) {
			shadowOf(r).clickMenuItem(item[0]);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(item[1]));
		}
		shadowOf(r).clickMenuItem(R.id.setting_btn);
		assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void homeOpensDirectory() throws Exception {
		NovelReader r = open();
		r.findViewById(R.id.home).performClick();
		assertEquals(Directory.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adShowsCloseButtonThatHidesIt() throws Exception {
		NovelReader r = open();
		assertTrue(((LinearLayout) r.findViewById(R.id.admob_ad)).getChildAt(0) instanceof AdView);
		View close = r.findViewById(R.id.close_btn);
		// The close button shows once an ad is in place. Closing hides it, and a later onReceiveAd
		// call does not bring it back.
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(View.GONE, close.getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) r.findViewById(R.id.admob_ad).getLayoutParams();
		assertEquals(R.id.content_container, lp.getRules()[RelativeLayout.BELOW]);
		r.onReceiveAd(null);
		assertEquals(View.GONE, close.getVisibility());
		NovelReader other = open();
		// On another reader, onPresentScreen alone hides the close button.
		other.onPresentScreen(null);
		assertEquals(View.GONE, other.findViewById(R.id.close_btn).getVisibility());
	}
}
