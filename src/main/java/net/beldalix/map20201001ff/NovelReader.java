/*
 * Shows one chapter of an ep file as a set of pages the reader taps through. onCreate reads the
 * chapter, folder, page and bookmark flag from the Intent, and loads saved settings and the
 * last-read page from SQLite through NovelDbData. It then starts a worker thread that parses the
 * file with EpFileParser into a list of page strings. The thread posts a success or failure
 * message to handler, which renders the page on the UI thread. A tap first goes to onTouch, which
 * records which half was touched, and then to onClick, which flips. The theme, font size, help
 * flag and current page live in fields until onDestroy writes them back to the settings and
 * history tables.
 */
package net.beldalix.map20201001ff;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own listener for clicks, long clicks and touches on the content view and for
 * the AdMob banner callbacks.
 */
public class NovelReader extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AdListener{
	
	AdView admobAd;
	
	private ImageView home;
	private ImageView options;
	
	private View globalContainer;
	private View contentContainer;
	private View topToolbar;
	
	private View gad;
	
	private ScrollView scrollView;
	private TextView chapterTitle;
	private TextView content;
	
	/**
	 * Evaluated once when the class loads; loadContents builds the chapter path as
	 * SDPATH/.eprint/epFileDir/epFilename.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Page texts in reading order. The list stays empty until the worker thread replaces it with
	 * the parser's result, and page indexes into it.
	 */
	private ArrayList<String> contents = new ArrayList<String>();
	
	/**
	 * Zero-based index into contents; showPage displays it as page + 1, so index 0 reads "1/N".
	 */
	private int page = 0;
	
	Animation pagePrevAnim;
	Animation pageNextAnim;
	
	/**
	 * Read once, at the top of the loader's run(); onStart sets it and onStop clears it.
	 */
	private boolean isRun = false;
	private Thread loadContentsThread;
	
	private View loadingProcess;
	private TextView errorTip;
	
	/**
	 * what codes posted by the loader thread and dispatched in handler.handleMessage.
	 */
	private static final int LOAD_CONTENTS_OK = 1;
	private static final int LOAD_CONTENTS_FAILED = 2;
	
	Chapter chapter;
	String epFileDir;
	
	private NovelDbData novelDb;
	private Settings settings;
	
	private String[] optionTypes;
	private Dialog optionsDialog;
	
	AlertDialog fliptoDialog;
	EditText pageNumberEdit;
	
	AlertDialog addBookmarkDialog;
	EditText addBookmarkEdit;
	
	AlertDialog helpDialog;
	AlertDialog themesSettingsDialog;
	
	ArrayList<ThemePojo> themes;
	ListView themesList;
	
	int screenWidth, screenHeight;
	
	private boolean isFromBookmark = false;
	
	/**
	 * 0 until the first ad arrives, then 1; hideAd sets -1, and onReceiveAd only acts on 0, so the
	 * close button is never shown again once hidden.
	 */
	int adCount;
	private AdView adView;
	/**
	 * Written by onTouch for the gesture in progress and read by onClick when that same tap
	 * completes.
	 */
	private boolean isFlipNext = true;

	private ImageView closeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.detail);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        adCount = 0;
        
		Intent intent = getIntent();
		// The CHAPTER extra is needed at once, because its title and ep filename are read further
		// down in onCreate.
		chapter = (Chapter)intent.getSerializableExtra("CHAPTER");
		epFileDir = getIntent().getStringExtra("EP_FILE_DIR");
		// Kept only when IS_FROM_BOOKMARK is true; otherwise it is overwritten below with the last
		// page stored in history for this file.
		page = getIntent().getIntExtra("PAGE", 0);
		isFromBookmark = getIntent().getBooleanExtra("IS_FROM_BOOKMARK", false);
		
		
		
		loadingProcess = findViewById(R.id.loading_process);
		errorTip = findViewById(R.id.error_tip);
    	content = findViewById(R.id.content);
    	content.setOnClickListener(this);
    	content.setOnTouchListener(this);
    	content.setOnLongClickListener(this);
    	globalContainer = findViewById(R.id.global_container);
    	contentContainer = findViewById(R.id.content_container);
    	topToolbar = findViewById(R.id.top_toolbar);
	    // Admob ad container
    	gad = findViewById(R.id.admob_ad);
	    
    	home = findViewById(R.id.home);
		options = findViewById(R.id.options);
		
		home.setOnClickListener(this);
		options.setOnClickListener(this);
		
		scrollView = findViewById(R.id.scroll_view);

		chapterTitle = findViewById(R.id.chapter_title);
		String title = chapter.getTitle();
		// Titles longer than 15 characters are cut, e.g. a 20-character title becomes its first 15
		// plus "...". The first showPage call replaces this text with the "page/total" counter.
		if(title.length() > 15){
			title = title.substring(0, 15) + "...";
	    }
		chapterTitle.setText(title);
		
		novelDb = new NovelDbData(this);
		// Must follow the creation of novelDb, and must come before initReaderThemes, which reads
		// settings.getTheme().
		settings = getReaderSettings();
		
		if(!isFromBookmark){
			page = getLastReadPage(chapter.getEpFilename());
		}
		
		// A stored size of 0 means none was saved, so the layout's own size stays; saved sizes are
		// in pixels, matching COMPLEX_UNIT_PX.
		if(settings.getFontSize() != 0){
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getFontSize());
		}
		
		setReaderTheme(settings.getTheme());
		
		initOptionTypes();
		initReaderThemes();
		
		pagePrevAnim = AnimationUtils.loadAnimation(this, R.anim.page_prev);
		pageNextAnim = AnimationUtils.loadAnimation(this, R.anim.page_next);
		
		// Parsing runs off the UI thread; the loading indicator stays visible until handler hears
		// back.
		loadContents();
		
		// On first run there is no settings row, so the default of 1 makes the help dialog appear.
		if(settings.getShowHelpNextTime() == 1){
			showHelpDialog();
		}
		
		closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		
		// Create an ad.
	    adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    adView.setAdListener(this);
	    // This local shadows the gad field but looks up the same view id, so hideAd repositions
	    // this same container.
	    LinearLayout gad = findViewById(R.id.admob_ad);
	    // Add the AdView to the view hierarchy.
	    gad.addView(adView);
	        

	    // Initiate a generic request to load it with an ad.
	    adView.loadAd(new AdRequest());
	}
	
	// Google Admob
    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
    }

    /**
     * Leaving the app or opening the ad's full screen both collapse the ad area in the same way as
     * the close button.
     */
    @Override
    public void onLeaveApplication(Ad ad) {
    	hideAd();
    }

    @Override
    public void onPresentScreen(Ad ad) {
    	hideAd();
    }

    @Override
    public void onReceiveAd(Ad ad) {
    	// Only the first received ad reveals the close button; later refreshes leave it as it is.
    	if(adCount == 0){
    		closeBtn.setVisibility(View.VISIBLE);
    		adCount = 1;
    	}
    }
    
    /**
     * Theme id 2 is dark and 3 is classic; any other value, including the white theme's id 1,
     * falls back to white.
     */
    private void setReaderTheme(int theme){
    	switch (theme) {
    	 case 2:
    		  globalContainer.setBackgroundResource(R.drawable.background_dark);
              content.setTextColor(getResources().getColor(R.color.theme_dark_text_color));
              break;
    	 case 3:
    		 globalContainer.setBackgroundResource(R.drawable.background_classic);
             content.setTextColor(getResources().getColor(R.color.theme_classic_text_color));
             break;
              
    	 default:
    		 globalContainer.setBackgroundResource(R.drawable.background_white);
             content.setTextColor(getResources().getColor(R.color.theme_white_text_color));
             break;
    }
    }
    
    /**
     * Defaults apply when the table has no row or the query throws: classic theme 3, font size 0
     * (unset), help shown. Cursor indexes 1 to 3 follow the order of the from array. The result is
     * also stored in the settings field.
     */
    private Settings getReaderSettings(){
    	int theme = 3;
    	int fontSize = 0;
    	int showHelpNextTime = 1;
    	
    	try{
    		SQLiteDatabase db = novelDb.getReadableDatabase();
    		
    		String[] from = new String[]{"_id", "theme",
    				"font_size", "is_show_help"};
    		String limit = "1";
    		
    		Cursor cursor = db.query("settings", from, null, null, null, 
    				null, null, limit);
    		// The cursor is registered with the activity and then unregistered before being closed
    		// here, so the activity never tries to requery it later.
    		startManagingCursor(cursor);
    		
    		if(cursor.moveToNext()){
    			theme = cursor.getInt(1);
    			fontSize = cursor.getInt(2);
    			showHelpNextTime = cursor.getInt(3);
    		}
    		
    		stopManagingCursor(cursor);
    		cursor.close();
    		
    	}catch(Throwable t){
    		t.printStackTrace();
    	}
    	
    	settings = new Settings(theme, fontSize, showHelpNextTime);
    	return settings;
    }
    
    /**
     * Returns the page of the newest history row for this ep file, or 0 when there is none or the
     * query fails.
     */
    private int getLastReadPage(String epFilename){
    	int p = 0;
    	
    	try{
    		SQLiteDatabase db = novelDb.getReadableDatabase();
    		String[] from = new String[]{"_id", "page"};
    		String where = "ep_file=?";
    		String[] whereArgs = new String[]{epFilename};
    		String orderBy = "add_time DESC";
    		String limit = "1";
    		
    		Cursor cursor = db.query("history", from, where, whereArgs, null,
    				null, orderBy, limit);
    		
    		startManagingCursor(cursor);
    		
    		if(cursor.moveToNext()){
    			 p = cursor.getInt(1);
    		}
    		
    		stopManagingCursor(cursor);
    		cursor.close();
    		
    	}catch(Throwable t){
    		t.printStackTrace();
    	}
    	
    	return p;
    }
    
    private void initOptionTypes(){
    	// The order must match the case numbers in showOptionsDialog; setScreenMode rewrites entry
    	// 1 to show the current mode.
    	optionTypes = new String[11];
		optionTypes[0] = getString(R.string.download_more_apps);
		optionTypes[1] = getString(R.string.full_screen_mode);
		optionTypes[2] = getString(R.string.share_label);
		optionTypes[3] = getString(R.string.fontsize_add_label);
		optionTypes[4] = getString(R.string.fontsize_sub_label);
		optionTypes[5] = getString(R.string.add_bookmark_label);
		optionTypes[6] = getString(R.string.my_bookmarks);
		optionTypes[7] = getString(R.string.flipto_label);
		optionTypes[8] = getString(R.string.theme_label);
		optionTypes[9] = getString(R.string.help_label);
		optionTypes[10] = getString(R.string.about_label);
    }
    
    /**
     * An index past the end, e.g. a saved page 12 for a file that now parses to 10 pages, falls
     * back to the first page and shows "1/10". The view is scrolled to the top so every page
     * starts at its beginning.
     */
    public void showPage() {
		if(page >= contents.size())
			page = 0;
		
		scrollView.scrollTo(0, 0);
		content.setText(contents.get(page));
		chapterTitle.setText((page + 1) + "/" + contents.size());
	}
    
    /**
     * isRun is set just before start, so run() normally passes its check; if onStop cleared the
     * flag before the thread ran, nothing is loaded and no message is sent.
     */
    private void loadContents() {
		loadContentsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(isRun){
					try{
						String filePath = SDPATH + "/.eprint/" 
						+ epFileDir + "/" + chapter.getEpFilename();
						
						File f = new File(filePath);
						InputStream in = new FileInputStream(f); 
						
						EpFileParser parser = new EpFileParser(in);
						
						// The list is replaced on the worker thread; UI code reads it only after
						// LOAD_CONTENTS_OK is handled.
						contents = parser.parseEpFile();
						
						handler.sendMessage(handler.obtainMessage(LOAD_CONTENTS_OK));
					}catch(Exception ex){
						ex.printStackTrace();
						handler.sendMessage(handler.obtainMessage(LOAD_CONTENTS_FAILED));
					}
				}
			}
		});
		
		isRun = true;
		loadContentsThread.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home:
			startActivity(new Intent(this, Directory.class));
			break;
		case R.id.options:
			showOptionsDialog();
			break;
		case R.id.close_btn:
			hideAd();
			break;
		case R.id.content:
		    // Touches in the left half go back and touches in the right half go forward, as
		    // decided by onTouch for this gesture.
		    if (!isFlipNext)
		    	back();
		    else
		    {
		    	forward();
		    }
			break;
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * can touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_CONTENTS_OK:
				loadingProcess.setVisibility(View.GONE);
				showPage();
				
				// Keeps the tap-target text view nearly screen-tall even when a page's text is
				// short.
				content.setMinHeight(screenHeight - 80);
				break;
			case LOAD_CONTENTS_FAILED:
				loadingProcess.setVisibility(View.GONE);
				errorTip.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Lays the content container out below the toolbar, filling the space with a 15px bottom
	 * margin, and pins the ad container to the parent's bottom below it. It then hides the close
	 * button and sets adCount to -1 so later ads cannot bring the button back.
	 */
	private void hideAd(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				 LayoutParams.FILL_PARENT);
		 lp.addRule(RelativeLayout.BELOW, R.id.top_toolbar);
		 lp.bottomMargin = 15;
		 contentContainer.setLayoutParams(lp);
		 
		 RelativeLayout.LayoutParams lp1 = 
			 new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		 lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 lp1.addRule(RelativeLayout.BELOW, R.id.content_container);
		 gad.setLayoutParams(lp1);
		 
		closeBtn.setVisibility(View.GONE);
		adCount = -1;
	}

	private void showOptionsDialog() {
		// The dialog is built only once and then reused; each item index selects the action for
		// the matching optionTypes entry.
		if(optionsDialog == null){
			optionsDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.options_title)
			.setItems(optionTypes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int i) {
					switch(i){
					case 0:
						Uri uri = Uri.parse(getString(R.string.more_uri));  
						Intent intent_download = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(intent_download); 
						break;
					case 1:
						setScreenMode();
						break;
					case 2:
						shareApp();
						break;
					case 3:
						addFontsize();
						break;
					case 4:
						subFontsize();
						break;
					case 5:
						showAddBookmarkDialog();
						break;
					case 6:
						startActivity(new Intent(NovelReader.this, Bookmarks.class));
						break;
					case 7:
						showFliptoDialog();
						break;
					case 8:
						showThemesSettingDialog();
						break;
					case 9:
						showHelpDialog();
						break;
					case 10:
						startActivity(new Intent(NovelReader.this, About.class));
						break;
					}
					
				}
			}).create();
		}
		optionsDialog.show();
	}
	
	/**
	 * Full-screen mode is read from the toolbar's visibility rather than stored. Each call flips
	 * that state and swaps the label of option 1 to offer the opposite mode.
	 */
	protected void setScreenMode() {
		boolean isFullScreenMode = false;
		if(topToolbar.getVisibility() == View.GONE){
			isFullScreenMode = true;
		}
			
		if(!isFullScreenMode){
			topToolbar.setVisibility(View.GONE);
			optionTypes[1] = getString(R.string.screen_normal_mode);
		}else{
			topToolbar.setVisibility(View.VISIBLE);
			optionTypes[1] = getString(R.string.full_screen_mode);
		}
	}
	
	protected void shareApp(){
		// Message text: first share string, the quoted app name, second share string, then the
		// download URI; the chooser is given no title.
		String smsBody = getString(R.string.share_desc_1) + " " + "\"" + 
			getString(R.string.app_name) + "\"" + getString(R.string.share_desc_2) + 
			" " + getString(R.string.down_uri);
		
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("text/plain");  
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));  
		intent.putExtra(Intent.EXTRA_TEXT, smsBody); 
		startActivity(Intent.createChooser(intent, null));
	}
	
	/**
	 * Stops at the last page, and back stops at the first, so taps at either end do nothing and
	 * play no animation.
	 */
	private void forward(){
		if(page < contents.size() - 1){
			page ++;
			content.startAnimation(pageNextAnim);
			showPage();
		}
	}
	
	private void back(){
		if(page > 0){
			page --;
			content.startAnimation(pagePrevAnim);
			showPage();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isRun = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isRun = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.menu_detail, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.bookmarks_btn:
	    	saveReaderSettings();
	    	startActivity(new Intent(this, Bookmarks.class));
	    	return true;
	    case R.id.add_bookmark_btn:
	    	showAddBookmarkDialog();
	    	return true;
	    case R.id.flipto_btn:
	    	showFliptoDialog();
	    	break;
	    case R.id.setting_btn:
	    	showOptionsDialog();
	    	break;
	    case R.id.help_btn:
	    	showHelpDialog();
	    	return true;
	    }
	    
	    return false;
	}
	
	private void subFontsize(){
		float textSize = content.getTextSize();
		
		// Shrinks by 10% while above 10px, e.g. 20px becomes 18px; the truncated int is what gets
		// saved.
		if(textSize > 10){
			textSize = (float) (textSize - textSize * 0.1);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			settings.setFontSize((int)textSize);
		}
	}
	
	private void addFontsize(){
		float textSize = content.getTextSize();
		
		// Grows by 10% while below 50px, so one step can pass the bound: 49px becomes 53.9px,
		// which is saved as 53.
		if(textSize < 50){
			textSize = (float) (textSize + textSize * 0.1);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			settings.setFontSize((int)textSize);
		}
	}
	
	private void showFliptoDialog(){
		View fliptoView = LayoutInflater.from(this).inflate(R.layout.flip_to, null);
		// The edit field and dialog are created on the first call; later calls inflate a fresh
		// layout that goes unused.
		if(pageNumberEdit == null)
			pageNumberEdit = fliptoView.findViewById(R.id.page_number);
		
		if(fliptoDialog == null){
			fliptoDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.flipto_label)
			.setIcon(R.drawable.flipto)
			.setView(fliptoView)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fliptoPage();
				}
			})
			.setNegativeButton(R.string.cancel_label, null)
			.create();
		}
		
		fliptoDialog.show();
	}
	
	/**
	 * Clamps the entered number to 1 through the page count and converts it to a zero-based index.
	 * For example, 0 becomes page 1, and 999 in a 10-page chapter becomes index 9. Nothing happens
	 * when the field is blank or nothing has loaded.
	 */
	private void fliptoPage(){
		String txtPageNumber = pageNumberEdit.getText().toString().trim();
		
		if(!txtPageNumber.equals("") && !contents.isEmpty()){
			int pageNumber = Integer.parseInt(txtPageNumber);
			
			if(pageNumber > contents.size())
				pageNumber = contents.size();
			
			if(pageNumber < 1)
				pageNumber = 1;
			
			page = pageNumber - 1;
			showPage();
		}
	}
	
	private void showAddBookmarkDialog(){
		View addBookmark = LayoutInflater.from(this).inflate(R.layout.add_bookmark, null);
		if(addBookmarkEdit == null)
			addBookmarkEdit = addBookmark.findViewById(R.id.add_bookmark_edit);
		
		if(addBookmarkDialog == null){
			addBookmarkDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.add_bookmark_label)
			.setIcon(R.drawable.bookmark_add)
			.setView(addBookmark)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addBookmark();
				}
			})
			.setNegativeButton(R.string.cancel_label, null)
			.create();
		}
		
		addBookmarkDialog.show();
		// The preview is cut to 50 characters plus "..."; addBookmark cuts again the same way, so
		// an unedited 53-character preview is saved unchanged. Before a page is loaded it is empty.
		String bookmarkText = contents.isEmpty() ? "" : contents.get(page); 
		// only get the first fifty chars
		if(bookmarkText.length() > 50)
			bookmarkText = bookmarkText.substring(0, 50) + "...";
		addBookmarkEdit.setText(bookmarkText);
	}
	
	private void addBookmark(){
		String bookmarkText = addBookmarkEdit.getText().toString().trim();
		
		if(!bookmarkText.equals("")){
			if(bookmarkText.length() > 50)
				bookmarkText = bookmarkText.substring(0, 50) + "...";
			
			try{
				SQLiteDatabase db = novelDb.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				
				values.put("bookmark", bookmarkText);
				values.put("TITLE", chapter.getTitle());
				values.put("ep_file", chapter.getEpFilename());
				values.put("ep_file_dir", epFileDir);
				// The zero-based page index is stored, so a bookmark reopens on this same page
				// through the PAGE extra.
				values.put("page", page);
				// Milliseconds since the epoch, for ordering bookmarks.
				values.put("add_time", new Date().getTime());
				
				db.insert("bookmark", null, values);
			}catch(Throwable t){
				t.printStackTrace();
				
				// 2000 is not Toast.LENGTH_LONG, so the framework shows the toast for the short
				// duration.
				Toast.makeText(this, R.string.add_bookmark_failed, 2000).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both writes must come before novelDb.close, because each of them opens the writable
		// database.
		saveReaderSettings();
		saveLastPageToDb();
		novelDb.close();
	}
	
	/**
	 * Keeps the settings table at a single row by deleting every row and inserting the current
	 * values; getReaderSettings reads with limit 1.
	 */
	private void saveReaderSettings(){
		try{
			SQLiteDatabase db = novelDb.getWritableDatabase();
			
			db.delete("settings", null, null);
			
			ContentValues values = new ContentValues();
			
			values.put("theme", settings.getTheme());
			values.put("font_size", settings.getFontSize());
			values.put("is_show_help", settings.getShowHelpNextTime());
			
			db.insert("settings", null, values);
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Keeps one history row per ep file by deleting that file's rows before inserting.
	 * getLastReadPage picks the newest row by add_time, so it returns the page saved here.
	 */
	private void saveLastPageToDb(){
		try{
			SQLiteDatabase db = novelDb.getWritableDatabase();
			
			String where = "ep_file=?";
			String[] whereArgs = new String[]{chapter.getEpFilename()};
			
			db.delete("history", where, whereArgs);
			
			ContentValues values = new ContentValues();
			
			values.put("ep_file", chapter.getEpFilename());
			values.put("page", page);
			values.put("add_time", new Date().getTime());
			
			db.insert("history", null,values);
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void showHelpDialog(){
		View help = LayoutInflater.from(this).inflate(R.layout.help, null);
		CheckBox displayNextTime = help.findViewById(R.id.display_next_time);
		
		// The dialog is built once, with the view inflated on that first call, and the checkbox
		// listener is attached at the same time.
		if(helpDialog == null){
			helpDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.welcome_label)
			.setView(help)
			.setPositiveButton(R.string.dismiss_label, null)
			.create();
			
			displayNextTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A checked box stores 1, which makes onCreate show this dialog again on the
					// next launch; an unchecked box stores 0.
					if(isChecked){
						settings.setShowHelpNextTime(1);
					}else{
						settings.setShowHelpNextTime(0);
					}
				}
			});
		}
		
		if(settings.getShowHelpNextTime() == 1){
			displayNextTime.setChecked(true);
		}else{
			displayNextTime.setChecked(false);
		}
		
		helpDialog.show();
	}
	
	/**
	 * Choosing a theme marks only that entry as in use and sets a new adapter so the list redraws.
	 * It then stores the theme id and applies it right away, and the stored id is written to the
	 * database in onDestroy.
	 */
	private void showThemesSettingDialog(){
		View themesSettings = LayoutInflater.from(this).inflate(R.layout.themes_settings, null);
		
		if(themesSettingsDialog == null){
			themesList = themesSettings.findViewById(R.id.themes_list);
			
			themesSettingsDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.themes_choose_label)
			.setView(themesSettings)
			.create();
			
			themesList.setAdapter(new ThemesAdapter(this, themes));
			
			themesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ThemePojo themePojo = themes.get(position);
					
					for(ThemePojo pojo : themes){
						pojo.setInUse(false);
					}
					
					themePojo.setInUse(true);
					
					themesList.setAdapter(new ThemesAdapter(NovelReader.this, themes));
					
					settings.setTheme(themePojo.getThemeId());
					
					setReaderTheme(themePojo.getThemeId());
					
					themesSettingsDialog.dismiss();
				}
			});
		}
		
		themesSettingsDialog.show();
	
	}
	
	/**
	 * Ids 1 to 3 match the cases in setReaderTheme; each entry's in-use flag comes from the saved
	 * theme, so the saved choice is the one marked.
	 */
	private void initReaderThemes(){
		ThemePojo t1 = new ThemePojo(getString(R.string.theme_white_label), 
				settings.getTheme() == 1, 1);
		
		ThemePojo t2 = new ThemePojo(getString(R.string.theme_dark_label), 
				settings.getTheme() == 2, 2);
		
		ThemePojo t3 = new ThemePojo(getString(R.string.theme_classic_label), 
				settings.getTheme() == 3, 3);
		
		themes = new ArrayList<ThemePojo>();
		themes.add(t1);
		themes.add(t2);
		themes.add(t3);
	}

	@Override
	public boolean onLongClick(View v) {
		boolean isLongClick = false;
		
		switch(v.getId()){
		case R.id.content:
			setScreenMode();
			// Returning true consumes the long press, so the framework does not also deliver a
			// click and no page flip follows.
			isLongClick = true;
			break;
		}
		
		return isLongClick;
	}

	// Decide the flip direction from which half of the content was touched.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.content:
			// Example: on a 720px-wide view, a touch at x = 300 is below 360, so the next click
			// goes back one page.
			int w = v.getWidth();
	        float x = event.getX();
	        // go to previous page
	        if (x < w / 2)
	        {
	        	isFlipNext = false;
	        }
	        // go to next page
	        else
	        {
	        	isFlipNext = true;
	        }
	        break;
		}

		// Returning false leaves the event unconsumed, so the view still performs its click and
		// long-click handling.
		return false;
	}
}
