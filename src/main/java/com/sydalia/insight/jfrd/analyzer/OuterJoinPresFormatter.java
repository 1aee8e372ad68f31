/*
 * Rewrites conditions that use the "(+)" outer-join marker into pss escape strings.
 * getPlusConditionStr extracts the AND-separated terms that carry the marker, and
 * getNonPlusConditionStr returns the terms left over. An instance combines a table pair with its
 * marked terms into a pss outer escape, and the side of "=" on which the marker sits decides the
 * table order.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.StringUtils;

public class OuterJoinPresFormatter {
	private String leftTbl = null;
	private String rightTbl = null;
	private String condition = null;
	
	/**
	 * Only the marked terms are kept. When there are none, the whole condition is used.
	 */
	public OuterJoinPresFormatter(String _leftTbl, String _rightTbl, String _cons) {
		leftTbl = _leftTbl;
		rightTbl = _rightTbl;
		condition = getPlusConditionStr(_cons);
		if (condition == null) {
			condition = _cons;
		}
		
		
	}
	
	public String getOuterPresStr() {
		
		String outerPresStr = null;
		
		// When the text has no "(+)=" sequence, the tables are swapped. Either way the markers are
		// stripped, so "BL.day_BL (+)= X" becomes "BL.day_BL = X" inside the escape.
		if (condition.indexOf("(+)=") == -1) {
			outerPresStr = "{pss outer(" + "\"" + rightTbl + "\"" + "," + "\"" + leftTbl + "\"" + "," + StringUtils.replaceString(condition, "(+)", "") + ")}"; 
		} else {
			outerPresStr = "{pss outer(" + "\"" + leftTbl + "\"" + "," + "\"" + rightTbl + "\"" + "," + StringUtils.replaceString(condition, "(+)", "") + ")}"; 
		} 
		
		return outerPresStr;
	}
	
	public static String getJoinConditionPresStr(String whereOuterCondition) {
		String joinPresStr = getPlusConditionStr(whereOuterCondition);
		if (joinPresStr == null) {
			joinPresStr = whereOuterCondition;
		}
		
		joinPresStr = "{pss join_condition(" + joinPresStr + ")}";
		return joinPresStr;
	}
	
	/**
	 * The term around the first marker is cut out, from just after the last " and " or " AND "
	 * before it to the first one after it, taking the nearer connector on each side; the rest is
	 * then handled recursively. Matching is case-exact, so a mixed-case "And" does not split
	 * terms. For the sample in main, this returns both marked terms joined by " AND ". It returns
	 * null when there is no marker.
	 */
	public static String getPlusConditionStr(String whereOuterCondition) {
		int PlusPos = whereOuterCondition.indexOf("(+)");
		int leftMargin = 0;
		int rightMargin = whereOuterCondition.length();
		
		if (PlusPos >= 0) {
			
			String leftPart = whereOuterCondition.substring(0, PlusPos);
			
			if ( leftPart.indexOf(" and ") >= 0) {
				leftMargin = leftPart.lastIndexOf(" and ")+ 5;
			} 
			// When both spellings occur, the later one wins, so the term starts after the closest
			// connector.
			if (leftPart.indexOf(" AND ") >= 0 && leftPart.lastIndexOf(" AND ") >= leftMargin) {
				leftMargin = leftPart.lastIndexOf(" AND ")+ 5;
			}
			
			if (whereOuterCondition.indexOf(" and ",PlusPos) >= 0) {
				rightMargin = whereOuterCondition.indexOf(" and ",PlusPos);
			}
			if( whereOuterCondition.indexOf(" AND ",PlusPos) >= 0 && whereOuterCondition.indexOf(" AND ",PlusPos) < rightMargin) {
				rightMargin = whereOuterCondition.indexOf(" AND ",PlusPos);
			}
			
			String curr = whereOuterCondition.substring(leftMargin, rightMargin);
			String more = getPlusConditionStr(whereOuterCondition.substring(rightMargin, whereOuterCondition.length()));

			if (more != null) {
				curr += " AND " + more;
			}
			return curr;
			
		}
		
		return null;
	}
	
	/**
	 * Traced example: for "a = 1 and b (+)= c and d = 2", the marked term is "b (+)= c". Dropping
	 * the last character and the final word of the left part turns "a = 1 and " into "a = 1".
	 * Dropping the first character and first word of the right part turns " and d = 2" into "d =
	 * 2". The result is "a = 1 and d = 2". It recurses while markers remain, returns the input
	 * when none exist, and returns null when every term was marked.
	 */
	public static String getNonPlusConditionStr(String whereOuterCondition) {
		String leftPart = null;
		String rightPart = null;
		String nonPlusConditionStr = null;
		
		// the whereOuterCondition is AND/OR condition that holds a single column with (+)
		String plusConditionStr = getPlusConditionStr(whereOuterCondition);
		if (plusConditionStr != null) {
			if (plusConditionStr.indexOf(" AND ") >= 0) {
				plusConditionStr = plusConditionStr.substring(0, plusConditionStr.indexOf(" AND "));
			}
			if(whereOuterCondition.indexOf(plusConditionStr) > 0) {
				leftPart = whereOuterCondition.substring(0,whereOuterCondition.indexOf(plusConditionStr));
				// remove first part condition field
				leftPart = leftPart.substring(0,leftPart.length()-1);
				leftPart = leftPart.substring(0,leftPart.lastIndexOf(' '));
			}
			if (whereOuterCondition.indexOf(plusConditionStr) + plusConditionStr.length() < whereOuterCondition.length()) {
				rightPart = whereOuterCondition.substring(whereOuterCondition.indexOf(plusConditionStr) + plusConditionStr.length());
				//remove second part condition field
				rightPart = rightPart.substring(1);
				rightPart = rightPart.substring(rightPart.indexOf(' ')+1);
			}
			
			leftPart = removeAndOrPrefix(leftPart);
			rightPart = removeAndOrPrefix(rightPart);
			
			nonPlusConditionStr = leftPart;
			if (rightPart != null) {
				if (nonPlusConditionStr == null) {
					nonPlusConditionStr = rightPart;
				} else {
					nonPlusConditionStr += " and " + rightPart;
				}
			}
			if (nonPlusConditionStr != null && nonPlusConditionStr.indexOf("(+)") >= 0) {
				nonPlusConditionStr = getNonPlusConditionStr(nonPlusConditionStr);
			}
		} else {
			return whereOuterCondition;
		}
				
		return nonPlusConditionStr;
	}
	
	
	/**
	 * Trims the text and strips a leading "and" or "AND", even without a following space, or a
	 * leading "or " or "OR ". Any other text comes back untrimmed.
	 */
	private static String removeAndOrPrefix(String cond) {
		if (cond != null) {
			String condTrim = cond.trim();
			if (condTrim.startsWith("and") || condTrim.startsWith("AND")) {
				return condTrim.substring(3);
			} else if (condTrim.startsWith("or ") || condTrim.startsWith("OR ")) {
				return condTrim.substring(3);
			}
		}
		return cond;
	}
	
	/**
	 * Runs the extraction on a sample with two marked terms joined by AND and discards the result.
	 */
	public static void main(String[] args) {
		String test1 = "BL.day_BL (+)= {pss dayofweek({pss dateadd(HOUR,2.0,AC.time_stamp)})} AND BL.HOUR_GROUP_ID_BL (+)= AC.HOUR_GROUP_ID";
		getPlusConditionStr(test1);
		int i = 0;
	}
	
}
