/*
 * Groups rowsets for one database id and technology, and defines the text format shared with
 * Rowset: an element is '[', an attribute block '{key:value,...}', a list '(...)' of adjacent
 * child elements, then ']'. toOneSampleString writes that format recursively, and
 * buildFromOneSampleString reads it back through the static helpers, which pair delimiters by
 * counting them. For example [{dbId:db1,technology:oracle}([{rowsClassName:a.R,JVM_ID:7}()])]
 * holds one empty rowset.
 */
package com.sydalia.db.collector.shared.rowsets;

import com.sydalia.db.collector.shared.DBCollectorException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Rowsets<T extends Row> implements Serializable, RowAPI {
	public static final String ATTRIBUTES_START = "{";
	public static final String ATTRIBUTES_END = "}";
	public static final String LIST_START = "(";
	public static final String LIST_END = ")";
	public static final String ELEMENT_START = "[";
	public static final String ELEMENT_END = "]";
	public static final String SEPARATOR = ",";
	public static final String DB_ID = "dbId";
	public static final String TECHNOLOGY = "technology";
	
	private static final long serialVersionUID = 1L;
	
	private String dbId;
	private String technology;
	private List<Rowset<T>> rowsetList;

	public Rowsets(String dbId, String technology) {
		this.dbId = dbId;
		this.technology = technology;
		rowsetList = new ArrayList<Rowset<T>>();
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public void addRowset(Rowset<T> rowset) {
		rowsetList.add(rowset);
	}
	
	public List<Rowset<T>> getRowsets() {
		return rowsetList;
	}
	
    @Deprecated
	public void buildFromResultSet(ResultSet resultSet) throws DBCollectorException {
	}

    @Deprecated
    public Map<String, String> getKeyValueMap() {
        return null;
    }

    @Deprecated
    public void buildFromKeyValueMap(Map<String, String> keyValueMap) throws DBCollectorException {
    }

    @Override
	public String toOneSampleString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Rowsets.ELEMENT_START);
		sb.append(Rowsets.ATTRIBUTES_START);
		// A null dbId or technology is written as the text "null" and parses back as that string,
		// not as null.
		sb.append(DB_ID).append(":").append(dbId);
		sb.append(SEPARATOR);
		sb.append(TECHNOLOGY).append(":").append(technology);
		sb.append(Rowsets.ATTRIBUTES_END);
		sb.append(Rowsets.LIST_START);
		
		for (Rowset<T> rowset : rowsetList)
			sb.append(rowset.toOneSampleString());
		
		sb.append(Rowsets.LIST_END);
		sb.append(Rowsets.ELEMENT_END);
		
		return sb.toString();
	}

	@Override
	public void buildFromOneSampleString(String str) throws DBCollectorException {
		Map<String, String> attributes = getAttributes(str);
		
		// A missing attribute leaves the field null.
		dbId = attributes.get(DB_ID);
		technology = attributes.get(TECHNOLOGY);
		
		List<String> rowsetStrings = getItemsFromList(str);
		
		for (String rowsetString : rowsetStrings) {
			// Each child reads its own row class from its attributes, and children are appended to
			// any rowsets already held.
			Rowset<T> rowset = new Rowset<T>();
			rowset.buildFromOneSampleString(rowsetString);
			addRowset(rowset);
		}
	}
	
	protected static Map<String, String> getAttributes(String str) throws DBCollectorException {
		// Only the first '{' and its matching '}' are read, so the element's own attribute block
		// must come before any child's.
		String string = getInnerString(str, ATTRIBUTES_START, ATTRIBUTES_END);
		
		Map<String, String> attributes = getKeyValueMapFromString(string);
		if (attributes == null) {
            throw new DBCollectorException("Can not parse sample string. Rowset attributes missing", null);
		}
		
		Iterator<Map.Entry<String, String>> attributesIter = attributes.entrySet().iterator();
		while ( attributesIter.hasNext() ) {
			Map.Entry<String, String> attribute = attributesIter.next();
			String key = attribute.getKey();
			String value = attribute.getValue();
			attributes.put(key, value);
		}
		
		return attributes;
	}
	
	private static String getInnerString(String str, String start, String end) {
		// Pairs the first start delimiter with its matching end by counting: each step moves to
		// the next end and the next start, and stops once no start remains or the next start lies
		// past the current end. For "[a[b]c]" the ends at 4 and 6 pair with the starts at 0 and 2,
		// giving "a[b]c", while "[a][b]" gives "a". With no end left, endIndex is -1 and substring
		// throws StringIndexOutOfBoundsException.
		int startIndex = str.indexOf(start);
		int endIndex = startIndex;
		
		int startFinder = startIndex;
		int endFinder = startIndex;

		boolean stop = false;		
		while (stop == false) {
			endFinder = str.indexOf(end, endFinder + 1);
			startFinder = str.indexOf(start, startFinder + 1);
			
			if ( startFinder < 0 || (startFinder > endFinder))
			{
				stop = true;
				endIndex = endFinder;
			}
		}
		
		return str.substring(startIndex + start.length(), endIndex);
	}

    /**
     * Parses "k1:v1,k2:v2", where each key runs to the next ':' and its value to the next ','. For
     * "dbId:db1,technology:oracle" the first pass reads dbId=db1 and moves the cursor to 9, and
     * the second reads technology=oracle up to the end. "a:b:c" gives key a with value "b:c", an
     * empty string gives an empty map, a later duplicate key overwrites an earlier one, and
     * remaining text with no ':' makes substring throw.
     */
    protected static Map<String, String> getKeyValueMapFromString(String string) {
        String key, value, separator = ":";
        HashMap<String, String> entries = new HashMap<String, String>();
        int start = 0;
        int end = string.length();
        int keyFinder = start;
        int valueFinder = start;
        int cursor = start;

        // Loop over the entries until there is no more to process
        while (cursor < end) {
            keyFinder = string.indexOf(separator, cursor);

            key = string.substring(cursor, keyFinder);
            valueFinder = string.indexOf(SEPARATOR, cursor);
            if (valueFinder == -1)
                valueFinder = end;

            value = string.substring(keyFinder + 1, valueFinder);

            entries.put(key, value);
            cursor = valueFinder + SEPARATOR.length();
        }
        return entries;    
    }
	
	/**
	 * Reads the first '('...')' list, then cuts out one element after another. The cursor advances
	 * by the inner length plus 2 for the brackets, so elements must be adjacent with nothing
	 * between them. For "[a][bc]" the cursor goes 0, 3, 7 and the items are "a" and "bc", returned
	 * without their brackets; an empty list "()" gives no items.
	 */
	protected static List<String> getItemsFromList(String str) throws DBCollectorException {
		List<String> elementStrings = new ArrayList<String>();
		int start = 0;
		
		String listString = getInnerString(str, LIST_START, LIST_END);		

		String string = listString;
		int cursor = start;
		
		while (cursor < listString.length()) {
			string = listString.substring(cursor, listString.length());
			string = getInnerString(string, ELEMENT_START, ELEMENT_END);
			
			elementStrings.add(string);
			cursor = cursor + string.length() + 2;
		}
		
		return elementStrings;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		int rowsetNum = 0;
		
		sb.append("\nRowsets: DbId=" + dbId + " technology=" + technology);

		sb.append("\nRowsets:\n");
		for (Rowset<T> rowset : rowsetList) {
			sb.append("Rowset number " + rowsetNum + ":  ");
			sb.append(rowset.toString());
			sb.append("\n");
			rowsetNum++;
		}
		
		return sb.toString();
	}
}
