package com.sydalia.db2.tuner.highLight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Get a statement along with the operator he searching for and generate a highlight text.
 *
 */
public  class Highlight {
	
	/**
	 * Color codes written into the highlight string; BLUE marks Q spans of objects and the left
	 * side of a join, RED the right side.
	 */
	private static final String BLUE = "C1";			// blue
	private static final String RED = "C2";				// red
	private static final String GREEN = "C3";			// green
	private static final String PINK = "C4";			// pink
	
	private static final String START = "START";
	private static final String STOP = "STOP";
	private static final String START_STOP = "START,STOP";
	private static final String RANGE = "RANGE";
	
	private static final String JOIN_NL_TYPE = "NLJOIN";
	private static final String JOIN_MS_TYPE = "MSJOIN";
	private static final String JOIN_HS_TYPE = "HSJOIN";
	
	
	private static final String TBSCAN = "TBSCAN";
	private static final String IXSCAN = "IXSCAN";
	private static final String FETCH = "FETCH";
	private static final String UPDATE = "UPDATE";
	private static final String INSERT = "INSERT";
	private static final String DELETE = "DELETE";
	
	private static final String FILTER = "FILTER";
	
	private static final String DEFAULT_HIGHLIGHT_STR = "";
	
	/**
	 * May be null; getHighlightString then returns the empty default, but the constructor already
	 * needs it non-null.
	 */
	private final StatementInfoHolder m_statementInfo;		// the statement info has all the data.
	private final QuesIndexes m_indexesCache;
	
	
	public Highlight(StatementInfoHolder info) {
		m_statementInfo = info;	
		// All Q spans are indexed once here, so the optimized text must not change afterwards.
		m_indexesCache = new QuesIndexes(info.getOptimizeText());
	}
	
    /* Collects the execution orders of the operator and all its descendants.
     * An execution order of 0 marks a missing child.
 */
	private final void getAllJoinSons(ArrayList<Integer> sonsArr, int executionOrder) {
		// child is zero->finish
		if (executionOrder == 0) {
			// Recursion stops only at order 0; an operator whose sons lead back to it would
			// recurse without end.
			return;
		}
		
		// add the current execution order which is not 0 to the list
		sonsArr.add(Integer.valueOf(executionOrder));	// the order marks an existing operator.
		
		// Expected to exist for any non-zero order; a null here fails on the next line.
		StatementOperator operator = m_statementInfo.getOperatorByExecOrder(executionOrder);
		
		getAllJoinSons(sonsArr, operator.getSonLeft());
		getAllJoinSons(sonsArr, operator.getSonRight());
	}
	
	/**
	 * Get an executionOrder that represent the root of the join, and return a highlighting string for 
	 * all the Q's under the join.
	 */
	private final String getHighlightJoinString(int executionOrder, String colorId) {
		// Collects highlights for every object under the join root, all in the one given color.
		StringBuffer retStr = new StringBuffer(1000);
		
		ArrayList<Integer> sonsList = new ArrayList<Integer>();
		getAllJoinSons(sonsList, executionOrder);
		
		// go over the list and append the highlights to the return string.
		
		for (int i = 0; i < sonsList.size(); i++) {
			// get the operator
			StatementOperator operator = m_statementInfo.getOperatorByExecOrder(sonsList.get(i).intValue());
			
			if ((operator != null) && (operator.containObjects() == true)) {
				
				// find the objects that was accessed from the operator.
				Iterator<StatementObject> objects = operator.getObjectsList().iterator();
				while (objects.hasNext() == true) {
					StatementObject object = objects.next();
					
					String objectFullName = object.getFullName();
					// search the object name for q in the highlights cache.
					int qNum = m_indexesCache.getQbyName(objectFullName);
					// Zero means no Q for the name and -1 means more than one, so only a single
					// unambiguous Q is highlighted.
					if (qNum > 0) {
						IndexItemsList list = m_indexesCache.getIndexes(qNum);
						retStr.append(m_indexesCache.createStrForItemsList(list, colorId));
					}
				}
			}
		}
		
		return retStr.toString();
	}
	
	/**
	 * Returns predicate spans first, then object spans; empty when nothing matched.
	 */
	public final String getHighlightString(int operatorId) {
		if (m_statementInfo == null) {
			return DEFAULT_HIGHLIGHT_STR;
		}
		
		StringBuffer objectsHighlight = new StringBuffer(1000);
		StringBuffer predicateHighlight = new StringBuffer(1000);
		
		// get the operator.
		StatementOperator operator = m_statementInfo.getOperator(operatorId);
		
		// Scan and data change operators need a Q; if none comes from their objects, the first
		// predicate holding a Q supplies it.
		boolean needQfromPredicate = mustFindQ(operator);
		boolean filterState = isFilter(operator);
		
		// get the q's that are connected to this object.
		if ((operator != null) && (operator.containObjects() == true)) {
			// get the object's name and get the q or q's connected for that
			Iterator<StatementObject> objects = operator.getObjectsList().iterator();
			while (objects.hasNext() == true) {
				StatementObject object = objects.next();
				
				String objectFullName = object.getFullName();
				// search the object name for q in the highlights cache.
				int qNum = m_indexesCache.getQbyName(objectFullName);
				if (qNum > 0) {
					IndexItemsList list = m_indexesCache.getIndexes(qNum);
					objectsHighlight.append(m_indexesCache.createStrForItemsList(list, BLUE));
					// An object already gave a Q, so predicates are not searched for one.
					needQfromPredicate = false;
				}
			}
		}
		
		
		// go and get all the signs for this operator.
		
		Set<Integer> usedQsNumbers = new HashSet<Integer>();

		// For a join, the sons' subtrees are highlighted instead of searching predicates for Qs.
		boolean joinState = isJoin(operator);
		
		// if this is a join
		if (joinState == true) {
			// Left subtree is blue and right subtree red so the two join inputs can be told apart.
			objectsHighlight.append(getHighlightJoinString(operator.getSonLeft(), BLUE));	// this string include all its objects's Q's names
			objectsHighlight.append(getHighlightJoinString(operator.getSonRight(), RED));
		}
		
		// highlight the operator's predicates
		if ((operator != null) && (operator.containPredicates() == true)) {
			// Cleared after a filter's first Q, which ends the predicate loop early.
			boolean cont = true;
			// find its predicates
			Iterator<StatementPredicate> predicates = operator.getPredicateList().iterator();
			// create predicate highlight
			while ((cont == true) && (predicates.hasNext() == true)) {
				StatementPredicate predicate = predicates.next();
				// Every predicate is highlighted even when no Q is searched in it.
				predicateHighlight.append(createStrForPredicate(predicate));
				
				// analyze the predicate's text and find a Q
				if (joinState == false) {
					if (needQfromPredicate == true) {	// here we will search and find a Q
						String predicateText = getPredicateText(predicate);
						if (predicateText != null) {
							List<Integer> quesFoundNums = QuesIndexes.findQsInString(predicateText);
							if (quesFoundNums.size() == 0) {
								// Skips to the next predicate while still looking for a Q.
								continue;
							}
							
							// Only the first Q in the predicate is used.
							int currentQnum = quesFoundNums.get(0).intValue();
							if (usedQsNumbers.contains(currentQnum) == false) {
								IndexItemsList list = m_indexesCache.getIndexes(currentQnum);
								objectsHighlight.append(m_indexesCache.createStrForItemsList(list, BLUE));
								usedQsNumbers.add(currentQnum);
							}
							// One Q is enough; later predicates are highlighted but not searched.
							needQfromPredicate = false;
						}
					} else {
						// if this operator is filter and he has a number that means it's a single Q that is on this operator
						if (filterState == true) {
							// Filters search the predicate's own text, not the span of the
							// optimized text.
							List<Integer> quesFoundNums = QuesIndexes.findQsInString(predicate.getText());
							if (quesFoundNums.size() == 0) {
								continue;
							}
							
							int currentQnum = quesFoundNums.get(0).intValue();
							if (usedQsNumbers.contains(currentQnum) == false) {
								IndexItemsList list = m_indexesCache.getIndexes(currentQnum);
								objectsHighlight.append(m_indexesCache.createStrForItemsList(list, BLUE));
								usedQsNumbers.add(currentQnum);
							}
							filterState = false;
							cont = false;
						}
					}
					
				}	// end of if join false
				
			}	// end of while has predicates
			
		}	// end of if contain predicates
		
		// Predicate spans come before object spans in the result.
		String retStr = predicateHighlight.append(objectsHighlight).toString();
		if (retStr.length() > 0) {
			return retStr;
		}
		
		return DEFAULT_HIGHLIGHT_STR;
	}
	
	public final String getQbyName(String objectFullName) {
		int qNum = m_indexesCache.getQbyName(objectFullName);
		if (qNum > 0) {
			// Formats the Q as "q" followed by its number, e.g. 3 gives "q3".
			return "q" + qNum;
		}
		// Null both when no Q and when several Qs match the name.
		return null;
	}
	
	private final String getPredicateText(StatementPredicate predicate) {
		int start = predicate.getStart();
		// For example start 10 and length 5 give the text range 10 to 15.
		int end = predicate.getStart() + predicate.getLength();
		
		// if the end is defined, take the predicate's text from the optimized text
		if (end > 0) {
			String optText = m_statementInfo.getOptimizeText();
			// Start and length are taken as zero-based positions in the optimized text.
			return optText.substring(start, end);
		}
		
		// no position, use the predicate's own text
		return predicate.getText();
	}
	
	// checks if the operator is a join
	private static final boolean isJoin(StatementOperator operator) {
		if (operator == null) {
			return false;
		}
		
		String type = operator.getType();
		return (type.equals(JOIN_NL_TYPE) || type.equals(JOIN_MS_TYPE) || type.equals(JOIN_HS_TYPE)) ;
		
	}
	
	// checks if the operator type needs a Q to be found
	private static final boolean mustFindQ(StatementOperator operator) {
		if (operator == null) {
			return false;
		}
		
		String type = operator.getType();
		return (type.equals(TBSCAN)
				|| type.equals(IXSCAN)
				|| type.equals(FETCH)
				|| type.equals(UPDATE)
				|| type.equals(INSERT)
				|| type.equals(DELETE));
	}
	
	// checks if it's a filter operator
	private static final boolean isFilter(StatementOperator operator) {
		if (operator == null ) {
			return false;
		}
		
		String type = operator.getType();
		return type.equals(FILTER);
	}
	
	
	//Create a string for a single predicate.
	private static final String createStrForPredicate(StatementPredicate predicate) {
		// Stored start is zero-based; the output adds 1 below.
		int start = predicate.getStart();
		int length = predicate.getLength();
		
		// A predicate without a length gets no span.
		if (length == 0) {
			return DEFAULT_HIGHLIGHT_STR;
		}
		
		StringBuffer ret = new StringBuffer(500);
		
		// see if it's one of the "know" situations.
		String howApplied = predicate.getHowApplied();
		// Start, stop and range predicates are green; all other ways of applying are pink.
		if ((howApplied.equals(START) == true) 
			|| (howApplied.equals(STOP) == true) 
			|| (howApplied.equals(START_STOP) == true) 
			|| (howApplied.equals(RANGE) == true)) {
			// it is one of the situations
			ret.append(GREEN);
		} else {
			ret.append(PINK);
		}
		
		// For example start 9, length 4 and START give "C3,10,4.".
		ret.append(',').append(start + 1).append(',').append(length).append('.');
		
		return ret.toString();
	}

	
	public final String getQuesInfoString() {
		return m_indexesCache.printInfo();
	}
}
