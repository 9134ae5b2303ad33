/*
 * Covers Directory, Bookmarks and About under Robolectric, reusing NovelReaderTest's helpers to
 * write chapter files, open the reader and drive its options dialog.
 */
package net.beldalix.map20201001ff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void directoryListsChapterFilesInOrderAndOpensReader() throws Exception {
		Directory empty = Robolectric.setupActivity(Directory.class);
		// Expects the chapter folder to be empty or absent when this test starts.
		assertEquals(0, ((ListView) empty.findViewById(R.id.chapter_list)).getCount());
		String dir = empty.getString(R.string.ep_file_dir);
		// The files are written out of order, so the list's order must come from the sort.
		NovelReaderTest.write(dir, "02 Storm.txt", "b");
		NovelReaderTest.write(dir, "01 Harbour.txt", "a");
		Directory d = Robolectric.setupActivity(Directory.class);
		ListView list = d.findViewById(R.id.chapter_list);
		assertEquals(2, list.getCount());
		// Titles drop the extension, while the Chapter keeps the full file name.
		assertEquals("01 Harbour", list.getItemAtPosition(0));
		assertEquals("02 Storm", list.getItemAtPosition(1));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals(NovelReader.class.getName(), intent.getComponent().getClassName());
		Chapter chapter = (Chapter) intent.getSerializableExtra("CHAPTER");
		assertEquals("01 Harbour", chapter.getTitle());
		assertEquals("01 Harbour.txt", chapter.getEpFilename());
		assertEquals(dir, intent.getStringExtra("EP_FILE_DIR"));
	}

	@Test
	public void bookmarkFromReaderReopensItsPage() throws Exception {
		// Rewrites the sample file so this test does not rely on NovelReaderTest's @Before.
		NovelReaderTest.write("book", "a.txt", NovelReaderTest.LINE + NovelReaderTest.LINE + "end");
		NovelReader r = NovelReaderTest.open();
		// One forward tap, so the bookmark is taken on page 2.
		NovelReaderTest.tap(r, true);
		AlertDialog add = NovelReaderTest.option(r, 5);
		NovelReaderTest.ok(add);
		NovelReaderTest.option(r, 6);
		Intent open = shadowOf(r).getNextStartedActivity();
		// The intent that option 6 started is used as it is to build Bookmarks.
		Bookmarks b = Robolectric.buildActivity(Bookmarks.class, open).setup().get();
		ListView list = b.findViewById(R.id.bookmark_list);
		assertEquals(1, list.getCount());
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		// The first line is the bookmark text, and the second is the chapter title.
		assertEquals(NovelReaderTest.LINE.substring(0, 50) + "...", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Chapter a.txt", ((TextView) row.getChildAt(1)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent reopen = shadowOf(b).getNextStartedActivity();
		// Reopening from the bookmark lands on the page it was taken on.
		assertEquals("2/3", NovelReaderTest.title(NovelReaderTest.open(reopen).get()));
	}

	@Test
	public void aboutShowsItsText() {
		About a = Robolectric.setupActivity(About.class);
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Relies on the about layout's root holding the text as its second child.
		assertEquals(a.getString(R.string.about_text), ((TextView) root.getChildAt(1)).getText().toString());
	}
}
