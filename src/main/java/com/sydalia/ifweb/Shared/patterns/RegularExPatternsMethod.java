/*
 * Matches a regular expression, compiled both as written and case-insensitively, and builds output
 * in one of two modes. With group numbers set, the output is every capture group of the first
 * match in order, with each listed group swapped for the replacer; otherwise, with a replace
 * string, the first match is replaced. With neither set, no input matches. setPatternFromString
 * reads both settings from one string split at a delimiter constant, and getPattern writes them
 * back the same way.
 */
package com.sydalia.ifweb.Shared.patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExPatternsMethod extends AbstractPatternsMethod {
	
	public static final String PATTERN_REGEX = "regex";
	
	private static final String INI_DEILIMITER_GROUPS = "<precise_regexp_groups>";
	private static final String INI_DEILIMITER_REPLACE = "<precise_regexp_replace>";
	
	private Pattern regexp;
	private Pattern regexpNoCase;
	int[] groupsToReplace;
	String replace;
	
	@Override
	public String applyPatternsMethod(String inputString) {
		return applyPattern(inputString, regexp);
	}

	@Override
	public String applyPatternsMethodForMixedCaseInput(String inputString) {
		return applyPattern(inputString, regexpNoCase);
	}

	/**
	 * Group mode takes precedence; replace is only tried when no groups are set.
	 */
	private String applyPattern(String inputString, Pattern pattern) {
			if (groupsToReplace != null)
				return cleanWithRegularExpression(pattern, inputString, groupsToReplace, (isUseReplacer()?replacer:""));
			if (replace!=null) {
				Matcher matcher=pattern.matcher(inputString);
				if (matcher.find()) {
					StringBuffer result = new StringBuffer();
					// appendReplacement copies the input up to the match and then the expanded
					// replacement, so "$1" means group 1, and text after the match is not added.
					matcher.appendReplacement(result, replace);
					return result.toString();
				}
			}
		return null;
	}
	
	@Override
	public void setPatternFromElement(String pattern) {
		super.setPatternFromElement(pattern);
		regexp = Pattern.compile(pattern);
		regexpNoCase = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
	}

	@Override
	public void setPatternFromAttribute(String name, String value) {
		super.setPatternFromAttribute(name, value);
		if (name.equals("replace")) 
			replace = value;
		else if(name.equals("groups-num"))
			groupsToReplace = getGroupsToReplaceArr(value);
	}
	
	@Override
	public void setPatternFromString(String patternStr) {
		String pattern=null;
		int i = patternStr.indexOf(INI_DEILIMITER_REPLACE);
		// The replace delimiter is checked first and must not sit at index 0, else the whole
		// string is taken as the pattern.
		if (i>0) {
			pattern = patternStr.substring(0,i);
			replace= patternStr.substring(i+INI_DEILIMITER_REPLACE.length());
		}
		else {
			i= patternStr.indexOf(INI_DEILIMITER_GROUPS);
			if (i>0) {
				pattern = patternStr.substring(0,i);
				groupsToReplace = getGroupsToReplaceArr(patternStr.substring(i+INI_DEILIMITER_GROUPS.length()));
			}
			else 
				pattern=patternStr;
		}
		// Compiling happens here, so the replace and groups values set above survive, and the
		// original pattern text is compiled as given.
		setPatternFromElement(pattern);
	}

	@Override
	public String getPattern() {
		StringBuffer b= new StringBuffer(pattern);
		if (replace!=null)
			return b.append(INI_DEILIMITER_REPLACE).append(replace).toString();
		// Groups are written back comma-separated, the form getGroupsToReplaceArr parses; replace
		// wins when both are set.
		if (groupsToReplace!=null && groupsToReplace.length>0) {
			b.append(INI_DEILIMITER_GROUPS).append(groupsToReplace[0]);
			for (int i=1;i<groupsToReplace.length;i++) 
				b.append(",").append(groupsToReplace[i]);
		}
		
		return b.toString();
	}
	
	@Override
	public String getName() {
		return RegularExPatternsMethod.PATTERN_REGEX;
	}
	
	private static String cleanWithRegularExpression(Pattern pattern,String inputString, int[] groupsToReplace, String replacer) 
	{
		StringBuffer outputString = new StringBuffer();
		
		if (pattern != null && inputString != null)
		{		
			Matcher matcher=pattern.matcher(inputString);
			if (!matcher.find())
				return null;
			
			// With pattern ([^:]*:)([^"]*)(") and groups 1,3, input x:abc"z yields %abc%: groups 1
			// and 3 become %, group 2 is kept, and the z outside all groups is dropped.
			int size = matcher.groupCount();
			boolean[] shouldReplaceGroup = new boolean[size+1];
			
			for (int i = 1; i <= size; i++) 
			{
				if (findInList(i, groupsToReplace))
					shouldReplaceGroup[i]= true;
				else
					shouldReplaceGroup[i]= false;
			}
			
			for (int i = 1; i <= size; i++)
			{
				if (shouldReplaceGroup[i])
					outputString.append(replacer);
				else
					outputString.append(matcher.group(i));
			}
			
			return outputString.toString();
		}
		return null;
	}

	private static int[] getGroupsToReplaceArr(String groupsNumStr) {

		// Empty or null turns group mode off; entries must be bare integers, since "1, 3" makes
		// parseInt throw NumberFormatException.
		if (groupsNumStr == null || groupsNumStr.length() == 0)
			return null;

		String[] strGroupsNumArr = groupsNumStr.split(",");
		int[] groupsToReplaceArr = new int[strGroupsNumArr.length];
		
		int i = 0;	
		for (i = 0; i < strGroupsNumArr.length; i++)
		{
			groupsToReplaceArr[i] = Integer.parseInt(strGroupsNumArr[i]);
		}
		
		return groupsToReplaceArr;		
	}

	private static boolean findInList(int i, int[] list)
	{
		if (list == null)
			return false;
		for (int j = 0; j < list.length; j++)
		{
			if (list[j] == i)
				return true;
		}
		return false;
	}

	/**
	 * Console demo of group mode and replace mode; the last replace example prints dddrrr.
	 */
	public static void main(String[] arguments) 
	{
		String inputStr = "service.example/siebieldataservice/2007.10:processpolicyendorsement\"aaa";
		
		Pattern p = Pattern.compile("([^:]*:)([^\"]*)(\")");
		
		int[] groupsToReplaceArr = getGroupsToReplaceArr("1,3");
		
		System.out.println(cleanWithRegularExpression(p, inputStr, groupsToReplaceArr, "%"));
		
		RegularExPatternsMethod m = new RegularExPatternsMethod();
		m.regexp=Pattern.compile("[^:]*:([^\"]+)");
		m.replace="$1";
		System.out.println(m.applyPatternsMethod(inputStr));
		
		m.regexp=Pattern.compile("\\d+:(.*)");
		m.replace="$1";
		System.out.println(m.applyPatternsMethod("153:dddrrr"));
		
		System.out.println("John Smith".hashCode());
		System.out.println("Precise".hashCode());

	}
}
