/*
 * Reformats SQL text into an indented multi-line layout, and can also return a map from each input
 * character to its output position. format strips leading whitespace and turns the text into an
 * array of per-character FormattedObject records. It then runs fixed-order passes over that shared
 * array: classify strings, delimited identifiers and comments; normalize and collapse whitespace;
 * mark keyword break points and their bracket depth; then add, move or cancel break points for
 * sub-selects, FROM lists, BETWEEN, AND/OR, long select lists and CASE. Each pass relies on flags
 * set by earlier ones. The array keeps its length throughout, with emptied slots at the end
 * flagged deleted so loops stop at the first one. buildTheResult emits a newline and six spaces
 * per depth level before each break point, and a static helper lowercases text outside quotes.
 */
package com.sydalia.db2.tuner.formatServices;

import com.sydalia.db.tuner.StringManipulation;

public class Formatter {
	
	/**
	 * Cap on output length: buildTheResult stops appending once the output reaches this size, and
	 * characters left out keep -1 in the map.
	 */
	private static final int MAX_STMT_LEN = 65536 ;
	private static final String SELECT = "SELECT", FROM = "FROM", WHERE = "WHERE", GROUP = "GROUP",
	HAVING = "HAVING", START = "START", CONNECT = "CONNECT", ORDER = "ORDER",
	UNION = "UNION", INTERSECT = "INTERSECT", MINUS = "MINUS",
	AND = "AND", OR = "OR", BETWEEN = "BETWEEN",
	ON = "ON", CASE = "CASE", WHEN = "WHEN", ELSE = "ELSE", END = "END",	SET = "SET";
	/**
	 * Only ORDINARY_CHAR entries can start keywords or act as brackets, commas or collapsible
	 * whitespace, so text inside strings, delimited identifiers and comments is never reformatted.
	 */
	public enum clasifications {  ORDINARY_CHAR, COMM_CHAR, STRING_CONST,DELIMITED_IDEN };
	/**
	 * Every case-insensitive occurrence of one of these at a word boundary becomes a break point
	 * in markBreakPoints; later passes adjust some of them.
	 */
	private static final String  m_keywords[] = { SELECT, FROM, WHERE, GROUP, HAVING, START, CONNECT, ORDER, UNION, INTERSECT, MINUS, AND, OR, BETWEEN, ON, CASE, WHEN, ELSE, END, SET };
	
	private static int  m_numberOfKeywords =  m_keywords.length;

	/**
	 * Returns only the text; the position map built alongside is discarded.
	 */
	public String format(String  inText) {
		FormattedObjectResult result;
		result = format(inText, false);
		return result.getFormattedString();
	}
	/**
	 * The map is indexed by position in the input after its leading whitespace is removed, and
	 * holds that character's output index, or -1 if it was collapsed away or cut by the length
	 * cap.
	 */
	public FormattedObjectResult formatWithMap(String  inText) {
		return format(inText, true);
	}
	/**
	 * Delegates to StringManipulation and runs none of this class's passes.
	 */
	public String unFormat(String  inText) {

		return StringManipulation.stripWhiteSpace(inText);

	}
	private FormattedObjectResult format(String  inText, boolean doMap) {
		
		StringBuffer queryText =  new StringBuffer(inText);
		FormattedObjectResult formattedObjectResult = null ;
		
		// Stripping first guarantees index 0 is not whitespace. removingUnnecessarySpaces copies
		// that entry unconditionally and markBreakPoints never breaks on it, so the output never
		// starts with a newline.
		deletePrecedingWhitesSpacesBeforeStart(queryText) ;
		// Empty or all-whitespace input returns an empty string and empty map before any pass
		// reads index 0.
		if (queryText.length() == 0) {
			return new FormattedObjectResult("", new int[0]);
		}

		// One entry per remaining character; this length stays fixed through every pass.
		FormattedObject[] formattedObjectArray = new FormattedObject[queryText.length()];
		initializeFormattedArray(formattedObjectArray, queryText);
		classifyChars(formattedObjectArray);
		// Runs after classification so newlines and tabs inside strings and comments survive, and
		// before collapsing so a newline between words merges with neighbouring spaces into one
		// space.
		replaceNewlinesAndtabsWithSpace(formattedObjectArray);

		removingUnnecessarySpaces(formattedObjectArray,doMap) ;
		markBreakPoints(formattedObjectArray);
		markDepthOfBreakPoint(formattedObjectArray);
		markBreakPointsOfInnerSelectBrackets(formattedObjectArray);
		insertNewlinesAfterFROM (formattedObjectArray);
		// Must run before fixAndOrOccurrences, which only moves AND break points that are still
		// set. Clearing the AND of "BETWEEN x AND y" here keeps that range on one line.
		cancelBreakpointsAfterBetween (formattedObjectArray);
		fixAndOrOccurrences (formattedObjectArray);
		breakupLongSelectList (formattedObjectArray);
		fixCaseExpressions(formattedObjectArray);
		formattedObjectResult = buildTheResult (formattedObjectArray, doMap);
		return formattedObjectResult ;
	}

	public void print(FormattedObjectResult formattedObjectResult) {
		String formatStr = formattedObjectResult.getFormattedString();

		System.out.println(formatStr);
	}
	
	
	/**
	 * Removes each leading character with code 32 or below, i.e. the space and every control
	 * character.
	 */
	private void deletePrecedingWhitesSpacesBeforeStart(StringBuffer queryText) {
		
		int i;
		for (i = 0; i < queryText.length() && ((int)queryText.charAt(i)) <= 32; i++);
		if (i > 0) {
			queryText.delete(0, i);			
		}
	}
	
	/**
	 * oldLocation records each character's index so the map can still be built after later passes
	 * shift and drop entries.
	 */
	private void initializeFormattedArray(FormattedObject[] formattedObjectArray, StringBuffer queryText) {
		
		int i;
		
		for (i = 0; i < formattedObjectArray.length; i++) {
			formattedObjectArray[i] = new FormattedObject(queryText.charAt(i));
			formattedObjectArray [i].setType( clasifications.ORDINARY_CHAR) ;
			formattedObjectArray [i].setOldLocation( i) ;
		}		
	}

	private void classifyChars(FormattedObject[] formattedObjectArray) {

		int start, end, counter,  i, queryLength;
		int counterTempForcreateSB ;
		
		// Rebuilds the plain text so indexOf can locate delimiters.
		StringBuffer queryText = new StringBuffer();
		for (counterTempForcreateSB = 0; counterTempForcreateSB < formattedObjectArray.length; counterTempForcreateSB++) {
			queryText.insert(counterTempForcreateSB, formattedObjectArray[counterTempForcreateSB].getChar());
		}


		queryLength = queryText.length();

		for (counter = 0; counter < queryLength; counter++) {
			// Each check fires only when its delimiter starts exactly at counter. For a
			// single-quoted string, the opening quote through the character before the closing
			// quote become STRING_CONST, and the closing quote stays ordinary. Example: 'ab' at
			// 5..8 marks 5, 6, 7, and counter jumps to 8 so the loop resumes after it.
			start = queryText.indexOf("'", counter);
			end = queryText.indexOf("'", start + 1);
			if (start == counter && end > -1) {
				for (i = start; i < end; i++) {
					formattedObjectArray[i].setType(clasifications.STRING_CONST);
				}
				counter = end;
			}
			// Delimited identifiers include both double quotes.
			start = queryText.indexOf("\"", counter);
			end = queryText.indexOf("\"", start + 1);
			if (start == counter && end > -1) {
				for (i = start; i <= end; i++) {
					formattedObjectArray[i].setType(clasifications.DELIMITED_IDEN);
				}
				counter = end;
			}

			// Marks through the closing slash (end + 1); counter is set to the '*' so the loop
			// increment lands on that slash.
			start = queryText.indexOf("/*", counter);
			end = queryText.indexOf("*/", start + 1);
			if (start == counter && end > -1) {
				for (i = start; i <= end + 1; i++) {
					formattedObjectArray[i].setType(clasifications.COMM_CHAR);

				}
				counter = end;
			}
			// Everything from "--" to the end of the whole text becomes comment, across any later
			// newlines, and counter = queryLength ends the scan.
			start = queryText.indexOf("--", counter);
			if (start == counter) {
				for (i = start; i < queryLength; i++) {
					formattedObjectArray [i].setType( clasifications.COMM_CHAR) ;
				}
				counter = i;
			}
		}		
	}

	private void replaceNewlinesAndtabsWithSpace(FormattedObject[] formattedObjectArray) {
		int i;
		
		for (i = 0; i < formattedObjectArray.length; i++) {
			// Only ordinary characters below 32 (newline, tab and other control codes) are turned
			// into spaces.
			if (formattedObjectArray[i].getType() == clasifications.ORDINARY_CHAR && formattedObjectArray[i].getChar() < 32) {
				formattedObjectArray[i].setChar(' ');
			}
		}
	}	

	/**
	 * Collapses each run of ordinary spaces to one by compacting the array leftward. Emptied
	 * trailing slots are filled with a dummy flagged deleted, so the length is unchanged and later
	 * loops stop at the first deleted slot.
	 */
	private void removingUnnecessarySpaces(FormattedObject[] formattedObjectArray,boolean doMap) {

		int i, j;
		
		FormattedObject[] defragmentArray = new FormattedObject[formattedObjectArray.length];
		i = 1;
		// Copied unconditionally; format has already stripped leading whitespace, so this is not a
		// space there.
		defragmentArray[0] = formattedObjectArray[0];
		for (j = 1; j < formattedObjectArray.length && j < formattedObjectArray.length; j++) {
			if (formattedObjectArray[j].getChar() == ' ' && formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
				// The run keeps its last space, so the survivor's oldLocation is the run's final
				// index and the earlier spaces stay at -1 in the map. Example: in "a   b" index 3
				// is kept.
				while (j < formattedObjectArray.length-1 && formattedObjectArray[j + 1].getChar() == ' ') {
					j++;
				}
				defragmentArray[i] = formattedObjectArray[j];
				i++;
			} else {
				defragmentArray[i] = formattedObjectArray[j];
				i++;
			}
		}

		FormattedObject dummy;
		// One instance is shared by all trailing slots, so its deleted flag is the same for each
		// of them.
		dummy = new FormattedObject('D');
		while (i < defragmentArray.length) {
			defragmentArray[i] = dummy;
			defragmentArray[i].setDeleted( true) ;
			i++;
		}
		for (i = 0; i < formattedObjectArray.length; i++) {
			formattedObjectArray[i] = defragmentArray[i];
		}
		
	}

	/**
	 * Marks the first character of each m_keywords match as a break point and clears the flag on
	 * every other live entry; index 0 is never a break point.
	 */
	private void markBreakPoints(FormattedObject[] formattedObjectArray) {
		
		int i, j ;
		formattedObjectArray[0].setBreakPoints( false) ;
		for (i = 1; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {
			formattedObjectArray[i].setBreakPoints( false) ;
			
			for (j = 0; j < m_numberOfKeywords; j++) {
				if (thisKeywordStartsHere(m_keywords [j], i, formattedObjectArray)) {
					formattedObjectArray[i].setBreakPoints( true );
					break;
				}
			}
		}

	}	


	/**
	 * Counts bracket nesting over ordinary characters only and stores it on non-bracket break
	 * points; every other live entry gets depth 0. Hidden depth is reset here, so passes that set
	 * it must run later.
	 */
	private void markDepthOfBreakPoint(FormattedObject[] formattedObjectArray) {
		int i, bracketDepth = 0;
		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {
			formattedObjectArray[i].setHiddenDepths( 0);
			formattedObjectArray[i].setDepths( 0);
			
			if (formattedObjectArray[i].getType() == clasifications.ORDINARY_CHAR) {
				if (formattedObjectArray[i].getChar()== '(' ) {

					bracketDepth = bracketDepth + 1;
				} else if (formattedObjectArray[i].getChar() == ')' ) {
					bracketDepth = bracketDepth - 1;
				} else if (formattedObjectArray[i].getBreakPoints()) {
					formattedObjectArray[i].setDepths( bracketDepth);
				}
			}
		}
		
	}

	/**
	 * Gives a bracketed sub-select's own brackets break points at the SELECT's depth. Example: in
	 * "x IN (SELECT a FROM t)" at depth 1, '(' and ')' are indented 6 spaces and SELECT 6 + 1 = 7,
	 * one column past the bracket.
	 */
	private void markBreakPointsOfInnerSelectBrackets(FormattedObject[] formattedObjectArray) {

		int i, j; 
		boolean lookForCloseBracket;
		
		for (i = 1; i < formattedObjectArray.length - 1 && !formattedObjectArray[i].getDeleted(); i++) {
			if (formattedObjectArray[i].getDepths() > 0 && thisKeywordStartsHere(SELECT, i, formattedObjectArray)) {
				lookForCloseBracket = false;
				// Walks back past ordinary whitespace and any non-ordinary entries such as
				// comments. Any other ordinary character ends the search unmarked, so a SELECT not
				// directly after '(' gets no bracket breaks.
				for (j = i - 1; j >= 1; j--) {

					if (formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
						if (formattedObjectArray[j].getChar() == '(') {
							formattedObjectArray[j].setBreakPoints( true) ;
							formattedObjectArray[j].setDepths( formattedObjectArray[i].getDepths()) ;
							lookForCloseBracket = true;
							break;
						} else if (formattedObjectArray[j].getChar() > 32) {
							break;
						} 
					}
				}

				if (lookForCloseBracket == true) {
					int bracketCount = 0;
					for (j = i + 1; j < formattedObjectArray.length; j++) {
						if (formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
							if (formattedObjectArray[j].getChar() == '(') {
								bracketCount++;
							} else if (formattedObjectArray[j].getChar() == ')') {
								bracketCount--;
							}
								
							
							// The count reaches -1 only at the ')' closing the bracket before
							// SELECT, since nested pairs cancel out.
							if (bracketCount == -1) {
								formattedObjectArray[j].setBreakPoints( true) ;
								formattedObjectArray[j].setDepths( formattedObjectArray[i].getDepths()) ;
								break;
							}
						}
					}
				}
			}

		}	
	}

	/**
	 * True when the keyword starts at here as a whole word: ordinary character, not adjacent to an
	 * identifier character, and matching case-insensitively.
	 */
	private boolean thisKeywordStartsHere(String keyword, int here, FormattedObject[] formattedObjectArray) {
		
		
		boolean itDoes = false;

		int i, keyLen = keyword.length();
		char neighbor;
		
		// A keyword that would run past the array, or one starting inside a string, identifier or
		// comment, never matches.
		if (here + keyLen > formattedObjectArray.length || formattedObjectArray[here].getType() != clasifications.ORDINARY_CHAR) {

			return itDoes;
		}

		itDoes = true;
		// Pass 1 tests the character before, pass 2 the one after; the ends of the array count as
		// code 0 and pass.
		for (i = 1; i <= 2; i++) {
			if (i == 1) {
				if (here == 0) {
					neighbor = 0;
				} else {
					neighbor = formattedObjectArray[here - 1].getChar();
				}
			} else {
				if (here + keyLen == formattedObjectArray.length) {
					neighbor = 0;
				} else {
					neighbor = formattedObjectArray[here + keyLen].getChar();
				}
			}
			// A letter, digit, '$', '#' or '_' next to the match means it is part of a longer
			// name. Example: OR inside ORDER fails because the following 'D' is a letter.
			if (!(neighbor < 'a' || neighbor > 'z')
				|| !(neighbor < 'A' || neighbor > 'Z')
				|| !(neighbor < '0' || neighbor > '9') || neighbor == '$'
				|| neighbor == '#' || neighbor == '_') {
				itDoes = false;
				break;
			}
		}
		if (!itDoes) {
			return itDoes;
		}

		// Keywords are uppercase ASCII, so adding 32 gives the lowercase letter, and "from",
		// "From" and "FROM" all match.
		for (i = 0; i <= keyLen - 1; i++) {
			if (formattedObjectArray[here+i].getChar() != keyword.charAt(i)
				&& formattedObjectArray[here+i].getChar() != keyword.charAt(i) + 32) {
				itDoes = false;
				break;
			}
		}

		return itDoes;
	}	


	private void insertNewlinesAfterFROM(FormattedObject[] formattedObjectArray) {
		int i, j, fromStart, fromFinish, bracketCount;
		
		
		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {
			if (thisKeywordStartsHere(FROM, i, formattedObjectArray)) {

				fromStart = i;
				fromFinish = formattedObjectArray.length - 1;
				
				bracketCount = 0;
				// The clause ends just before the ')' closing an enclosing bracket or before the
				// next top-level break point; otherwise it runs to the last slot.
				for (j = fromStart + 1; j < formattedObjectArray.length; j++) {
					if (formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
						if (formattedObjectArray[j].getChar() == '(') {
							bracketCount++;
						} else if (formattedObjectArray[j].getChar() == ')') {
							bracketCount--;
						}
						if (bracketCount == -1 || (bracketCount == 0 && formattedObjectArray[j].getBreakPoints())) {
							fromFinish = j - 1;
							break;
						}
					}
				}

				// Skipping the four letters of FROM, the first visible character gets a break with
				// hidden depth 1, so the table list starts on its own line one level deeper than
				// FROM.
				for (j = fromStart + 4; j <= fromFinish; j++) {
					if (formattedObjectArray[j].getChar() > 32) {
						formattedObjectArray[j].setBreakPoints( true) ;
						formattedObjectArray[j].setDepths( formattedObjectArray[i].getDepths()) ;
						formattedObjectArray[j].setHiddenDepths( 1) ;
						break;
					}
				}


				bracketCount = 0;
				// Each top-level comma in the clause pushes the next visible item onto a new line
				// at the same indentation.
				for (j = fromStart + 1; j < fromFinish; j++) {
					if (formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
						if (formattedObjectArray[j].getChar() == '(') {
							bracketCount++;
						} else if (formattedObjectArray[j].getChar() == ')') {
							bracketCount--;
						} else if (bracketCount == 0 && formattedObjectArray[j].getChar() == ',') {

							for (int k = j + 1; k <= fromFinish; k++) {
								if (formattedObjectArray[k].getChar() > 32) {
									formattedObjectArray[k].setBreakPoints( true) ;
									formattedObjectArray[k].setDepths(formattedObjectArray[i].getDepths()) ;
									formattedObjectArray[k].setHiddenDepths( 1) ;
									break;
								}

							}
						}
					}

				}
			}
		}
	}	

	/**
	 * Moves the break from an AND or OR to the word after it, so the keyword ends the previous
	 * line. Example: "a=1 AND b=2" at depth 0 becomes "a=1 AND" followed by a line of 6 spaces and
	 * "b=2".
	 */
	private void fixAndOrOccurrences(FormattedObject[] formattedObjectArray) {
		int i, j;
		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {

			if ((thisKeywordStartsHere(AND, i, formattedObjectArray)

				|| thisKeywordStartsHere(OR, i, formattedObjectArray)) && formattedObjectArray[i].getBreakPoints()) {

				
				// Places j on the keyword's last letter: i + 2 for AND, i + 1 for OR.
				if (formattedObjectArray[i].getChar() == 'A' || formattedObjectArray[i].getChar() == 'a') {
					j = i + 2;
				} else {
					j = i + 1;
				}
				// Skips the following spaces; the increment below lands on the first character
				// after them.
				while (j < formattedObjectArray.length - 1 && formattedObjectArray[j + 1].getChar() == ' ') {
					j++;
				}

				j++;
				if (j < formattedObjectArray.length) {
					formattedObjectArray[j].setBreakPoints( true) ;
					formattedObjectArray[j].setDepths( formattedObjectArray[i].getDepths()) ;
					formattedObjectArray[j].setHiddenDepths( 1) ;
					formattedObjectArray[i].setBreakPoints( false) ;
				}
			}
		}
	}

	/**
	 * Wraps a top-level select list whenever a comma falls more than 20 positions past the
	 * previous break, placing each wrapped item on its own line one level deeper.
	 */
	private void breakupLongSelectList(FormattedObject[] formattedObjectArray) {
		
		
		int i, j, k, selectStart, selectFinish, bracketCount, previousBreak, SELECT_LINE_LENGTH = 20 ;
		boolean howToContinue, oneQuoteOpen, twoQuotesOpen;



		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {

			if (thisKeywordStartsHere(SELECT, i, formattedObjectArray)) {
				// Starting one before SELECT makes the + 6 + 1 below land on the character just
				// after the keyword.
				selectStart = i - 1;
				selectFinish = selectStart;
				bracketCount = 0;

				// Brackets are counted here regardless of type. With no top-level FROM,
				// selectFinish stays at i - 1 and the loops below do nothing.
				for (j = selectStart + 1; j < formattedObjectArray.length; j++) {
					if (formattedObjectArray[j].getChar() == '(') {
						bracketCount++;
					} else if (formattedObjectArray[j].getChar() == ')') {
						bracketCount--;
					} else if (bracketCount == 0) {
						if (thisKeywordStartsHere(FROM, j, formattedObjectArray)) {
							selectFinish = j - 1;
							break;
						}
					}
				}

				// lists containing a sub-select are left as they are
				howToContinue = true;
				for (j = selectStart + 2; j <= selectFinish; j++) {
					if (thisKeywordStartsHere(SELECT, j, formattedObjectArray)) {
						howToContinue = false;
						break;
					}
				}
				if (!howToContinue) {
					continue;
				}

				// i - 1 + 6 + 1 = i + 6, the character after SELECT, clamped to the array length
				// when SELECT ends the array.
				selectStart = selectStart + 6;
				if (selectStart + 1 < formattedObjectArray.length ) {
					selectStart = selectStart + 1;
				} else {
					selectStart = formattedObjectArray.length ;
				}

				previousBreak = selectStart;
				oneQuoteOpen = false;
				twoQuotesOpen = false;
				bracketCount = 0;
				// Quotes are tracked by hand because the type flags are not consulted here;
				// brackets and commas inside quotes are ignored.
				for (j = selectStart + 1; j <= selectFinish; j++) {
					if (twoQuotesOpen == false && formattedObjectArray[j].getChar() == '\'') {
						oneQuoteOpen = !oneQuoteOpen; 
					} else if ( oneQuoteOpen == false && formattedObjectArray[j].getChar() == '"') {
						twoQuotesOpen = !twoQuotesOpen; 
					} else if (oneQuoteOpen == false && twoQuotesOpen == false) {
						if (formattedObjectArray[j].getChar() == '(') {
							bracketCount++;
						} else if (formattedObjectArray[j].getChar() == ')') {
							bracketCount--;
						} else if (formattedObjectArray[j].getChar() == ',' && bracketCount == 0 && j - previousBreak > SELECT_LINE_LENGTH ) {
							
							// Reached at a top-level comma more than 20 positions past the last
							// break: k walks past whitespace to the next item, which becomes a
							// break and the new reference point. Example: previousBreak 6 and a
							// comma at 30 gives 24 > 20, so the list wraps.
							for (k = j; formattedObjectArray[k+1].getChar() <= ' '; k++) {
							}
							k++;
							if (!formattedObjectArray[k].getBreakPoints()) {
								formattedObjectArray[k].setBreakPoints( true) ;
								formattedObjectArray[k].setDepths( formattedObjectArray[i].getDepths()) ;
								formattedObjectArray[k].setHiddenDepths( 1) ;
								previousBreak = k ;
							}
						}
					}
				}	

		}
	}
		
	}	

	/**
	 * CASE and END are indented one extra level, WHEN and ELSE two. They are already break points
	 * through m_keywords, so only indentation changes. Example at depth 0: CASE gets 6 spaces,
	 * WHEN 12.
	 */
	private void fixCaseExpressions(FormattedObject[] formattedObjectArray) {
		
		int i;
		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {
			if (thisKeywordStartsHere("CASE", i, formattedObjectArray) || thisKeywordStartsHere("END", i, formattedObjectArray)) {
				formattedObjectArray[i].setHiddenDepths( 1) ;
			} else if (thisKeywordStartsHere(WHEN, i, formattedObjectArray) || thisKeywordStartsHere(ELSE, i, formattedObjectArray)) {
				formattedObjectArray[i].setHiddenDepths( 2) ;
			}
		}

	}	



	/**
	 * Walks live entries in order, writing each character and recording its output index at its
	 * oldLocation.
	 */
	private FormattedObjectResult buildTheResult(FormattedObject[] formattedObjectArray, boolean doMap) {
		
		int i, k ;
		StringBuffer stringOut ;
		int[] mapOut ;
		FormattedObjectResult formattedObjectResult ;

		mapOut= new int[formattedObjectArray.length] ;

		stringOut =  new StringBuffer(formattedObjectArray.length) ;
		for (i = 0; i < formattedObjectArray.length; i++) {
			mapOut[i] = -1 ;
		}

		i = 0;
		while (i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted()) {

			// Once the output reaches MAX_STMT_LEN neither branch appends, but the loop still
			// runs, leaving later characters at -1 in the map.
			if (!formattedObjectArray[i].getBreakPoints() && stringOut.length() < MAX_STMT_LEN) {
				stringOut.append(formattedObjectArray[i].getChar());
				mapOut[formattedObjectArray[i].getOldLocation()] = stringOut.length() - 1;
			} else if  (stringOut.length() < MAX_STMT_LEN){
				
				stringOut.append(  '\n');
				// Six spaces per level of real plus hidden depth. Example: depth 1, hidden 1, not
				// a bracket gives 12 + 1 = 13 spaces.
				k = 6 * (formattedObjectArray[i].getDepths() + formattedObjectArray[i].getHiddenDepths() );
				
				// The extra column aligns text inside brackets one position past the '(' that sits
				// at 6 * depth.
				if (formattedObjectArray[i].getDepths() > 0 && formattedObjectArray[i].getChar() != '(' && formattedObjectArray[i].getChar() != ')') {
					k++;
				}
				for (int temp = 0; temp < k; temp++){
					stringOut.append(' ');
				}
				stringOut.append(formattedObjectArray[i].getChar() ) ;
				mapOut[formattedObjectArray[i].getOldLocation()] = stringOut.length() - 1 ;
			}
			
			i = i + 1;
		}

			formattedObjectResult = new FormattedObjectResult(stringOut.toString(), mapOut) ;
			
			return formattedObjectResult ;
	}	
	
	
	
	/**
	 * Lowercases everything outside quoted sections, where any quote character ends a section
	 * regardless of kind. Example: "SELECT 'A' FROM T" becomes "select 'A' from t". Text shorter
	 * than two characters is returned unchanged, because the loop needs start + 1 < length.
	 */
	public static String  convertTextToLowerWithoutConstants (String textToConvert) {

		int start = 0, end = 0 ;
		StringBuffer sp = new StringBuffer(textToConvert)  ;
		
		
		while (end + 1 < sp.length() && start + 1 < sp.length() && end != -1 && start != -1) {
			if (sp.indexOf("'", start + 1) == -1 && sp.indexOf("\"", start + 1) == -1) {
				sp.replace(start, sp.length(),sp.substring(start, sp.length()).toLowerCase() );			break ;
			}

			if (sp.indexOf( "\"",start + 1) == -1) {
				end  =  sp.indexOf("'", start + 1) ; 
			}else if (sp.indexOf( "'",start + 1) == -1) {
				end  =  sp.indexOf("\"", start + 1) ; 
			} else if (sp.indexOf( "'",start + 1) < sp.indexOf( "\"",start + 1)) {
				end  =  sp.indexOf("'", start + 1) ; 
			} else {
				end  =  sp.indexOf("\"", start + 1) ; 
			}
			
			if (end == -1) {
				sp.replace(start, sp.length()  ,sp.substring(start, sp.length()).toLowerCase());break ;
			}
			// Lowercases from start (0 at first, later the previous closing quote) up to the next
			// opening quote.
			sp.replace(start, end ,sp.substring(start, end).toLowerCase());
		
			// The next start is the first quote after end, so the quoted text between them is
			// skipped. If none remains, start becomes -1 and the loop exits with the rest
			// unchanged.
			if (sp.indexOf("\"", end + 1) == -1) {
				start = sp.indexOf("'", end + 1);
			} else if (sp.indexOf( "'",end + 1) == -1)  {
				{
					start =  sp.indexOf("\"", end + 1) ; 
				}
			} else if (sp.indexOf( "'",end + 1) < sp.indexOf( "\"",end + 1)){
				start =  sp.indexOf("'", end + 1) ; 
			} else {
				start =  sp.indexOf("\"", end + 1) ; 
			}		
		}
		return(sp.toString()) ;
	}
	

	
	/**
	 * Finds the first AND after each BETWEEN at the same bracket level and clears both break
	 * points so the range stays on one line.
	 */
	private void cancelBreakpointsAfterBetween(FormattedObject[] formattedObjectArray) {
		
		int i, j, bracketCount;
		for (i = 0; i < formattedObjectArray.length && !formattedObjectArray[i].getDeleted(); i++) {
			if (thisKeywordStartsHere(BETWEEN, i, formattedObjectArray)) {
				bracketCount = 0;
				for (j = i + 1; j < formattedObjectArray.length; j++) {
					if (formattedObjectArray[j].getType() == clasifications.ORDINARY_CHAR) {
						if (formattedObjectArray[j].getChar() == '(') {
							bracketCount++;
						} else if (formattedObjectArray[j].getChar() == ')') {
							bracketCount--;
						} else if (bracketCount == 0 && thisKeywordStartsHere(AND, j, formattedObjectArray)) {
							formattedObjectArray[i].setBreakPoints( false) ;
							formattedObjectArray[j].setBreakPoints( false) ;
							break;
						}
					}

				}

			}
		}
	}
	
	
	

	/**
	 * Runs initialization, classification and space collapsing on a sample without stripping
	 * leading whitespace. The spaces inside the quoted literal are STRING_CONST and survive, while
	 * runs outside it shrink to one.
	 */
	public static void main(String[] args) {
		String before = "", after = ""  ;
	
		Formatter f1 = new Formatter();
		StringBuffer s =  new StringBuffer("   Select  *      from tab1 where      col1=   '   a                                        a   '   ; ");
		FormattedObject[] x = new FormattedObject[s.length()];

		f1.initializeFormattedArray(x, s);
		f1.classifyChars(x);
		for (int i = 1; i < x.length; i++) {
			before = before + x[i].getChar();
		}
		f1.removingUnnecessarySpaces(x, true) ;
		for (int i = 1; i < x.length; i++) {
			after = after + x[i].getChar();
		}

	}
}
