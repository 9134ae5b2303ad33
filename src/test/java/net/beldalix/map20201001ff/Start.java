/*
 * Copies each file from the folder given by the book property into the chapter folder the app
 * reads. It then launches the activity the manifest marks as launcher and prints the chapter list.
 * Finally it opens the first chapter and prints the reader's title bar and first page.
 */
package net.beldalix.map20201001ff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part of starting the app, not run by the plain test command:
 * mvn -q test -Dtest=Start -Dbook=DIR (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File folder = new File(NovelReader.SDPATH + "/.eprint/" + app.getString(R.string.ep_file_dir));
		folder.mkdirs();
		// Without -Dbook, or if it names no folder, this loop throws before anything runs.
		// REPLACE_EXISTING lets a rerun overwrite earlier copies.
		for (File chapter : new File(System.getProperty("book")).listFiles()) {
			Files.copy(chapter.toPath(), new File(folder, chapter.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity directory = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView chapters = directory.findViewById(R.id.chapter_list);
		for (int i = 0; i < chapters.getCount(); i++) {
			System.out.println("Chapter: " + chapters.getItemAtPosition(i));
		}
		// Needs at least one chapter; with none, Directory's tap handler has no item to open.
		chapters.performItemClick(null, 0, 0);
		NovelReader reader = NovelReaderTest.open(Shadows.shadowOf(directory).getNextStartedActivity()).get();
		System.out.println("Title bar: " + NovelReaderTest.title(reader));
		System.out.println(NovelReaderTest.content(reader).getText());
	}
}
