/*
 * Holds a user agent rule: an id, a display name, a version search string and a fixed-capacity
 * list of search strings. setNumberOfSearchStrings must be called with a non-zero count before
 * addSearchString. addSearchString allocates the array on its first call and throws once the
 * capacity is full.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

public class UserAgent {
	private String ID;
	
	private String displayString;
	
	private int maxNumberOfSearchStrings = 0;
	
	private int curNumberOfSearchStrings = 0;
	
	private String[] searchStrings;
	
	private String versionSearchString;

	public UserAgent() {}
	
	public void setID(String ID) {
		this.ID = ID;
	}
	
	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}
	
	public void setVersionSearchString(String versionSearchString) {
		this.versionSearchString = versionSearchString;
	}
	
	public void setNumberOfSearchStrings(int num) {
		this.maxNumberOfSearchStrings = num;
	}
	
	public void addSearchString(String searchString) throws Exception {
		if (this.maxNumberOfSearchStrings == 0) {
			String msg = "Can't add search string. first set numberOfSearchStrings";
			throw new Exception(msg);
		}
		if (this.searchStrings == null) {
			// The array is allocated at the first add, with the capacity set at that moment.
			this.searchStrings = new String[this.maxNumberOfSearchStrings];
		}
		if (this.curNumberOfSearchStrings >= this.maxNumberOfSearchStrings) {
			String msg = "Can't add another search string. Out of bounds.";
			throw new Exception(msg);
		}
		this.searchStrings[this.curNumberOfSearchStrings] = searchString;
		this.curNumberOfSearchStrings++;
	}
	
	public String getID() {
		return ID;
	}
			
	public String getDisplayString() {
		return displayString;
	}

	public String getVersionSearchString() {
		return versionSearchString;
	}
	
	/**
	 * Null before any add. Slots from getNumberOfSearchStrings onward stay null when fewer strings
	 * than the capacity were added.
	 */
	public String[] getSearchStrings() {
		return searchStrings;
	}
	
	public int getNumberOfSearchStrings() {
		return this.curNumberOfSearchStrings;
	}
		
}
