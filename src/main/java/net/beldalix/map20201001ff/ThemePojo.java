/*
 * One theme in a list: a display name, a numeric id, and an inUse mark, which is the only field
 * that can change after construction.
 */
package net.beldalix.map20201001ff;

public class ThemePojo {
	
	private String name;
	private boolean inUse;
	private int themeId;
	
	public ThemePojo(String name, boolean inUse, int themeId) {
		this.name = name;
		this.inUse = inUse;
		this.themeId = themeId;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isInUse() {
		return inUse;
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public int getThemeId() {
		return themeId;
	}
}
