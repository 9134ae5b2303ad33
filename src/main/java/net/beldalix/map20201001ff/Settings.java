/*
 * Holds a theme, a font size and a show-help value as plain ints, with one getter and one setter
 * each and no range checks. The help value is an int, not a boolean.
 */
package net.beldalix.map20201001ff;

public class Settings {
	
	private int theme;
	private int fontSize;
	private int showHelpNextTime;
	
	public Settings(int theme, int fontSize, int showHelpNextTime) {
		this.theme = theme;
		this.fontSize = fontSize;
		this.showHelpNextTime = showHelpNextTime;
	}
	
	public int getTheme() {
		return theme;
	}
	
	public void setTheme(int theme) {
		this.theme = theme;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	public int getShowHelpNextTime() {
		return showHelpNextTime;
	}
	
	public void setShowHelpNextTime(int showHelpNextTime) {
		this.showHelpNextTime = showHelpNextTime;
	}
}
