/*
 * Reads every bookmark row through one cursor, shows the rows in a list, and on a tap turns the
 * tapped row back into the extras NovelReader reads. The cursor stays open for the activity's
 * whole life because both the adapter and onItemClick read from it. It is opened in onCreate and
 * closed with the helper in onDestroy.
 */
package net.beldalix.map20201001ff;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The bookmarks NovelReader stored, newest first; a tap reopens the reader on the bookmark's page.
 */
public class Bookmarks extends Activity implements AdapterView.OnItemClickListener {
	
	private NovelDbData novelDb;
	private Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		
		novelDb = new NovelDbData(this);
		// The order matters: onItemClick reads columns 2 to 5 by index, and the cursor adapter
		// needs the _id column.
		String[] from = new String[]{"_id", "bookmark", "TITLE", "ep_file", "ep_file_dir", "page"};
		cursor = novelDb.getReadableDatabase().query("bookmark", from, null, null, null,
				null, "add_time DESC");
		
		ListView bookmarkList = findViewById(R.id.bookmark_list);
		bookmarkList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				cursor, new String[]{"bookmark", "TITLE"},
				new int[]{android.R.id.text1, android.R.id.text2}, 0));
		bookmarkList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A list position is also a cursor row, because the adapter shows the rows in query order.
		cursor.moveToPosition(position);
		Intent intent = new Intent(this, NovelReader.class);
		intent.putExtra("CHAPTER", new Chapter(cursor.getString(2), cursor.getString(3)));
		intent.putExtra("EP_FILE_DIR", cursor.getString(4));
		intent.putExtra("PAGE", cursor.getInt(5));
		intent.putExtra("IS_FROM_BOOKMARK", true);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
		novelDb.close();
	}
}
