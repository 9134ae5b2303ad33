/*
 * Builds two parallel lists in one loop over the sorted file names: titles for the adapter and
 * Chapter objects for taps. Because both lists are filled together, row i of the list is
 * chapters.get(i). A tap hands that Chapter, and the folder name from the string resource, to
 * NovelReader.
 */
package net.beldalix.map20201001ff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: the chapters of the book's folder, in file name order; a tap opens the reader.
 */
public class Directory extends Activity implements AdapterView.OnItemClickListener {
	
	private String epFileDir;
	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory);
		
		epFileDir = getString(R.string.ep_file_dir);
		ArrayList<String> titles = new ArrayList<String>();
		// A missing folder lists nothing.
		String[] files = new File(NovelReader.SDPATH + "/.eprint/" + epFileDir).list();
		if(files != null){
			// The sort is plain string order, so "10 x.txt" comes before "2 x.txt"; numbered names
			// need numbers of equal width.
			Arrays.sort(files);
			for(String file : files){
				int dot = file.lastIndexOf('.');
				// Only the last extension is dropped: "a.b.txt" gives "a.b". A name with no dot,
				// or with only a leading one such as ".x", stays whole.
				String title = dot > 0 ? file.substring(0, dot) : file;
				chapters.add(new Chapter(title, file));
				titles.add(title);
			}
		}
		
		ListView chapterList = findViewById(R.id.chapter_list);
		chapterList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		chapterList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, NovelReader.class);
		intent.putExtra("CHAPTER", chapters.get(position));
		intent.putExtra("EP_FILE_DIR", epFileDir);
		startActivity(intent);
	}
}
