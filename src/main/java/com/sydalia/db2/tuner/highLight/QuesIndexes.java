package com.sydalia.db2.tuner.highLight;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class QuesIndexes {
	
	/**
	 * Maps a Q number to all its places in the optimized text.
	 */
	private final Hashtable<Integer, IndexItemsList> m_indexes;
	private static final char DB2Q = 'q';
	
	
	public QuesIndexes(String optimizedText) {
	
		m_indexes = new Hashtable<Integer, IndexItemsList>();
		// The trailing ';' ends the text so scanning past a Q's digits or name stays inside the
		// string.
		createTextIndexes(optimizedText + ";");
		
	}
	
	
//	Get the items list of a q number
	public IndexItemsList getIndexes(int qNum) {
		return m_indexes.get(qNum);
	}
	
	// return the Q number for an object name. returns -1 if more than 1 Q returned for the object name.
	public int getQbyName(String name) {
		// Starts at 0 for "not found" and becomes -1 on a second match.
		int qIndex = 0;
		
		Iterator<IndexItemsList> itemsList = m_indexes.values().iterator();
		while (itemsList.hasNext()) {
			IndexItemsList list = itemsList.next();
			String keyName = list.getObjectName();
			// The name compare ignores case.
			if ((keyName != null) && (keyName.equalsIgnoreCase(name))) {
				if (qIndex == 0) {
					qIndex = list.getKey();
				} else {
					qIndex = -1;
					break;
				}
			}
		}
		
		return qIndex;
	}
	
	public final String createStrForItemsList(IndexItemsList list, String color) {
		StringBuffer ret = new StringBuffer(500);
		
		Iterator<IndexItem> items = list.getIndexes().iterator();
		while (items.hasNext()) {
			IndexItem item = items.next();
			ret.append(createStrForItem(item, color));
		}
		
		return ret.toString();
	}
	
	/**
	 * Finds Q is the string and return them as integers.
	 */
	public static List<Integer> findQsInString(String predicateText) {
		// Returns the numbers of every "qN." reference in the text, in order, with duplicates
		// kept.
		List<Integer> qNumbers = new ArrayList<Integer>(5);
		int currPos = predicateText.indexOf(DB2Q);
		
		while (currPos != -1) {
			
			// A 'q' at the very start has no previous char to check.
			if (currPos > 0) {
				char prevChar = predicateText.charAt(currPos - 1);
				if (isValid(prevChar) == true) {
					// if the letter before q is valid, this "q" is not ours
					currPos++;
					currPos = predicateText.indexOf(DB2Q, currPos);
					continue;
				}
			}
			
			// check if there are digits after the q
			int qNum = 0;
			char currDigit;
			// Reads the digits after 'q'; a 'q' as the last char runs past the end of the string.
			for (currPos++, currDigit = predicateText.charAt(currPos); isDigit(currDigit) == true; currPos++, currDigit = predicateText.charAt(currPos)) {
				qNum = qNum * 10 + (currDigit - '0');
			}
			
			// Only a dot after the digits counts, e.g. "q12.COL" gives 12.
			if (predicateText.charAt(currPos) != '.') {
				// we found some digits but not ended with a dot, not our q
				currPos++;
				currPos = predicateText.indexOf(DB2Q, currPos);
				continue;
			}
			
			// we found our q. find the next q.
			qNumbers.add(Integer.valueOf(qNum));
			
			currPos++;
			currPos = predicateText.indexOf(DB2Q, currPos);
		}

		return qNumbers;
	}
	
	// create an object for each q of the optimaze text statement.
	private void createTextIndexes(String optimazeText) {
		
		int counter = 0;	// serial number counter.
		
		int currPos = optimazeText.indexOf(DB2Q);
		
		while (currPos != -1) {
			// Points at where "as " would begin before the 'q', e.g. "T1 as q3" gives the position
			// of 'a'.
			int asPos = currPos - 3;		// save position to check "as" word after object name.
			int startPos = currPos;
			
			// Assumes the first 'q' is not at position 0, since a char before it is read.
			char prevChar = optimazeText.charAt(currPos - 1);
			if (isValid(prevChar) == true) {
				// if the letter before q is valid, this "q" is not our
				currPos++;
				currPos = optimazeText.indexOf(DB2Q, currPos);
				continue;
			}
			
			// now check if there are digits after the q
			int qNum = 0;
			char currDigit;
			for (currPos++, currDigit = optimazeText.charAt(currPos); isDigit(currDigit) == true; currPos++, currDigit = optimazeText.charAt(currPos)) {
				qNum = qNum * 10 + (currDigit - '0');
			}
			
			// Without a dot, only a preceding "as " makes it a Q alias.
			if (optimazeText.charAt(currPos) != '.') {
				// this means that it might be a case of "schema.table as q3"
				if ((optimazeText.charAt(asPos) != 'a') || (optimazeText.charAt(asPos + 1) != 's') || (optimazeText.charAt(asPos + 2) != ' ')) {
					// we found some digits but not ended with a dot, and the "as" word isn't close, not our q
					currPos++;
					currPos = optimazeText.indexOf(DB2Q, currPos);
					continue;
				}
			}

			// we found our q
			String objectName = null;
			int endPos = 0;
			// For "qN.COL" the span covers the Q and its column name.
			if (optimazeText.charAt(currPos) == '.') {
				// it's Q with a dot. skip to the end of the column name
				for (currPos++; isValid(optimazeText.charAt(currPos)) == true; currPos++) {
				}
				endPos = currPos;
			} else {
				// it's a case of "schema.table as q3"
				for (endPos = asPos + 4; isDigit(optimazeText.charAt(endPos)) == true; endPos++) {
				}
				int endNamePos = asPos - 1;
				int tmpPos;
				// Walks back over name chars, dots included, so "schema.table" is taken whole.
				for (tmpPos = asPos - 2; isValid(optimazeText.charAt(tmpPos)) == true; tmpPos--) {
				}
				startPos = tmpPos + 1;
				objectName = optimazeText.substring(startPos, endNamePos);
			}
			
			// Spans are numbered from 1 in the order they are found.
			if (startPos < endPos) {
				counter++;
				// Start and end are stored one-based.
				addIndex(qNum, objectName, new IndexItem(counter, startPos + 1, endPos + 1));	// plus 1 because we deal with substring
			}
			
			// find the next q
			currPos++;
			currPos = optimazeText.indexOf(DB2Q, currPos);
		}
		
	}
	
	// checks if a char is a digit
	private static final boolean isDigit(char ch) {
		return ((ch >= '0') && (ch <= '9'));
	}
	
	
	// check if this char valid to be in a q object name or schema name
	private static final boolean isValid(char ch) {
		// Dots count as name chars, so schema.table and Q.column are scanned as one word.
		return (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || (ch == '_') || (ch == '.') || (ch == '$') || ((ch >= '0') && (ch <= '9')));
	}
	
	private final String createStrForItem(IndexItem item, String color) {
		int start = item.getStart();
		// Length is stop minus start, e.g. start 5 and stop 12 give "color,5,7.".
		int len = item.getStop() - start;
		
		StringBuffer ret = new StringBuffer(500);
		ret.append(color).append(',').append(start).append(',').append(len).append('.');
		
		return ret.toString();
	}
	
	// Add an index to the hashtable.
	private void addIndex(int qNum, String objName, IndexItem index) {
		IndexItemsList list = getItemsList(qNum);
		// Only an alias entry sets the name and key; dotted uses only add places.
		if (objName != null) {
			list.setObjectName(objName);
			list.setKey(qNum);
		}
		
		List<IndexItem> indexList = list.getIndexes();
		indexList.add(index);
	}
	
	// get IndexItemsList of existing or create a new one 
	private IndexItemsList getItemsList(int qNum) {
		IndexItemsList list;
		if (m_indexes.containsKey(qNum) == true) {
		// found.
		list = m_indexes.get(qNum);
		} else {
			// not found
			list = new IndexItemsList();
			m_indexes.put(qNum, list);
		}
		
		return list;
	}
	
	// Prints all the contents. 
	public final String printInfo() {
		// The table is set in the constructor, so this is never true.
		if (m_indexes == null) {
			return "";
		}
		
		StringBuffer str = new StringBuffer(1000);
		
		Iterator<Integer> keys = m_indexes.keySet().iterator();
		
		str.append("Info:\n===========\n");
		
		// for each q number we will get and list its locations.
		while (keys.hasNext() == true) {
			Integer key = keys.next();
			str.append("Q: ").append(key).append(" Object: ").append(m_indexes.get(key).getObjectName()).append('\n');
			for (Iterator<IndexItem> items = m_indexes.get(key).getIndexes().iterator(); items.hasNext() == true; ) {
				str.append(items.next().toString()).append('\n');
			}
		}
		
		return str.toString();
	}
}
