/*
 * A title and a file name in the chapter folder, made Serializable so one can travel in an Intent
 * extra between screens.
 */
package net.beldalix.map20201001ff;

import java.io.Serializable;

public class Chapter implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String epFilename;
	
	public Chapter(String title, String epFilename) {
		this.title = title;
		this.epFilename = epFilename;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getEpFilename() {
		return epFilename;
	}
}
