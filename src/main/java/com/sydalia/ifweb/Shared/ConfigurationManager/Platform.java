/*
 * Holds one platform detection rule read from a configuration element. The rule has a display
 * name, the entity to search, an optional substring range of that entity, and either a lowercased
 * plain search string or a regex compiled from a lowercased value. The element constructor checks
 * for the required parts and throws when one is absent. The no-argument constructor leaves every
 * field at its default, to be filled through the setters.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Element;

public class Platform {
	private String ID = null;
	private String displayString = null;
	private String searchType = null;
	private String searchString = null;
	/**
	 * Set only when search-type is "regex". searchString is set only for "string", and any other
	 * type leaves both null.
	 */
	private Pattern searchRegexPattern = null;
	private String searchEntitiy = null;
	private int entitySubStrStart = 0;
	/**
	 * Both bounds stay 0 unless search-entity has a substring attribute.
	 */
	private int entitySubStrEnd = 0;
	private boolean searchSubstring = false;

	public Platform() {

	}

	public Platform(Element typeElement) throws Exception {
		ID = typeElement.getAttributeValue("id");

		displayString = typeElement.getAttributeValue("display-string");

		searchEntitiy = typeElement.getChildText("search-entity");
		if (searchEntitiy == null || searchEntitiy.isEmpty()) {
			throw new Exception("Element with id " + ID + " does not have search entity definition");
		}

		// getChild cannot return null here, because search-entity was checked above for non-empty
		// text.
		setSubStringValues(typeElement.getChild("search-entity").getAttribute("substring"));

		searchType = typeElement.getChildText("search-type");
		if (searchType == null || searchType.isEmpty()) {
			throw new Exception("Element with id " + ID + " does not have search type definition");

		}

		Element searchStrElem = typeElement.getChild("search-string");
		if (searchStrElem == null || (searchStrElem.getAttributeValue("value") == null)) {
			throw new Exception("Element with id " + ID + " does not have search string definition");
		}

		// The value is lowercased in both branches, so a rule written as "Windows" is stored as
		// "windows".
		if (searchType.equals("string")) {
			searchString = searchStrElem.getAttributeValue("value").toLowerCase();

		} else if (searchType.equals("regex")) {
			searchRegexPattern = Pattern.compile(searchStrElem.getAttributeValue("value").toLowerCase());
		}

	}

	private void setSubStringValues(Attribute subStrAttr) {
		if (subStrAttr == null) {
			return;
		}
		this.searchSubstring = true;
		String value = subStrAttr.getValue();
		// The attribute has the form "start,end", so "2,5" gives start 2 and end 5. A value
		// without a comma passes index -1 to substring, which throws.
		int index = value.indexOf(",");
		this.entitySubStrStart = Integer.parseInt(value.substring(0, index));
		this.entitySubStrEnd = Integer.parseInt(value.substring(index + 1));
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getDisplayString() {
		return displayString;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchEntitiy() {
		return searchEntitiy;
	}

	public void setSearchEntitiy(String searchEntitiy) {
		this.searchEntitiy = searchEntitiy;
	}

	public int getEntitySubStrStart() {
		return entitySubStrStart;
	}

	public void setEntitySubStrStart(int entitySubStrStart) {
		this.entitySubStrStart = entitySubStrStart;
	}

	public int getEntitySubStrEnd() {
		return entitySubStrEnd;
	}

	public void setEntitySubStrEnd(int entitySubStrEnd) {
		this.entitySubStrEnd = entitySubStrEnd;
	}

	public boolean isSearchSubstring() {
		return searchSubstring;
	}

	public void setSearchSubstring(boolean searchSubstring) {
		this.searchSubstring = searchSubstring;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public Pattern getSearchRegexPattern() {
		return searchRegexPattern;
	}

	public void setSearchRegexPattern(Pattern searchRegexPattern) {
		this.searchRegexPattern = searchRegexPattern;
	}

}
