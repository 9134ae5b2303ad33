/*
 * Reads the whole stream into memory, then cuts pages of up to PAGE_SIZE chars. Each page is
 * pulled back to end just after the last newline in its window. The reader is closed once reading
 * ends, so a parser reads its stream only once.
 */
package net.beldalix.map20201001ff;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Cuts a chapter file, UTF-8 text, into the pages the reader shows.
 */
public class EpFileParser {
	
	private static final int PAGE_SIZE = 1000;
	
	private InputStream in;
	
	public EpFileParser(InputStream in) {
		this.in = in;
	}
	
	// Each page holds at most PAGE_SIZE characters and ends after its last line break where it
	// has one; an empty file gives one empty page.
	public ArrayList<String> parseEpFile() throws IOException {
		StringBuilder text = new StringBuilder();
		Reader reader = new InputStreamReader(in, "UTF-8");
		try{
			char[] buffer = new char[4096];
			int n;
			while((n = reader.read(buffer)) != -1){
				text.append(buffer, 0, n);
			}
		}finally{
			reader.close();
		}
		
		ArrayList<String> pages = new ArrayList<String>();
		int start = 0;
		do{
			int end = Math.min(start + PAGE_SIZE, text.length());
			if(end < text.length()){
				int lineBreak = text.lastIndexOf("\n", end - 1);
				// The check keeps out a line break that belongs to an earlier page. A window with
				// no newline of its own is cut at exactly PAGE_SIZE, even in the middle of a line.
				if(lineBreak >= start){
					end = lineBreak + 1;
				}
			}
			pages.add(text.substring(start, end));
			start = end;
		}while(start < text.length());
		
		return pages;
	}
}
