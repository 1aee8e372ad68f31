/*
 * Rewrites a delimited string of key/value tokens, keeping for each token its name only, its whole
 * text, or nothing. processPart splits on delimChar, takes the key before assignmentChar, and uses
 * the type of the first rule whose pattern matches that key, else domainRule.
 */
package com.sydalia.ifweb.Shared.parametersCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CollectionSettingProcessor
{
	private List	rules;
	private int		domainRule;
	private char	delimChar;
	private char	assignmentChar;
	
	/**
	 * Starts with an empty, growable rules list, so addRule works at once.
	 */
	public CollectionSettingProcessor(int domainRule, char delimChar, char assignmentChar)
	{
		this.domainRule = domainRule;
		this.delimChar = delimChar;
		this.assignmentChar = assignmentChar;
		
		rules = new ArrayList();
	}
	
	/**
	 * Stores the given list reference as is; addRule throws UnsupportedOperationException if that
	 * list is unmodifiable.
	 */
	public CollectionSettingProcessor(List rules, int domainRule, char delimChar, char assignmentChar)
	{
		this.rules = rules;
		this.domainRule = domainRule;
		this.delimChar = delimChar;
		this.assignmentChar = assignmentChar;
	}
	
	/**
	 * NAME_ONLY writes delim, key and assignment char, and nothing if the token has no key;
	 * NAME_AND_VALUE writes delim and the whole token; any other type drops the token.
	 */
	private void appendMatchForRuleType(int ruleType, StringBuffer result, String key, String keyVal)
	{
		if (ruleType == RuleTypeEnum.COLLECTION_RULE_TYPE_NAME_ONLY)
		{
			if (key != null)
				result.append(delimChar).append(key).append(assignmentChar);
		}
		else if (ruleType == RuleTypeEnum.COLLECTION_RULE_TYPE_NAME_AND_VALUE)
			result.append(delimChar).append(keyVal);
	}
	
	public String processPart(String part)
	{
		if ((part == null) || (part.length() == 0))
			return part;
		// With no rules every token takes domainRule, so a NAME_AND_VALUE domain returns the input
		// unchanged.
		if (rules.isEmpty())
		{
			if (domainRule == RuleTypeEnum.COLLECTION_RULE_TYPE_NAME_AND_VALUE)
				return part;
		}
		// The trailing delimiter lets the loop find the end of the last token.
		part = endWithDelim(part);
		
		StringBuffer result = new StringBuffer();
		int start = 0;
		int end;
		// Example with '&', '=', NAME_ONLY and no rules: "a=1&b=2&" writes "&a=" and "&b=", giving
		// "a=&b="; empty tokens from doubled delimiters are skipped.
		while ((end = part.indexOf(delimChar, start)) != -1)
		{
			String keyVal = part.substring(start, end);
			if (keyVal.length() > 0)
			{
				String key = getKey(keyVal);
				Rule rule = findRule(key);
				if (rule != null)
					appendMatchForRuleType(rule.getRuleType(), result, key, keyVal);
				else
					appendMatchForRuleType(domainRule, result, key, keyVal);
			}
			start = end + 1;
		}
		
		// Drops the leading delimiter; if no token was kept the result is empty even for non-empty
		// input.
		if (result.length() > 0)
			return result.substring(1);
		
		return "";
	}
	
	private String endWithDelim(String line)
	{
		if (line.charAt(line.length() - 1) != delimChar)
			return line + delimChar;
		return line;
	}
	
	/**
	 * The first match in list order wins; a null key matches no rule.
	 */
	private Rule findRule(String key)
	{
		if (key == null)
			return null;
		
		Iterator iter = rules.iterator();
		while (iter.hasNext())
		{
			Rule rule = (Rule) iter.next();
			if (rule.isLike(key))
				return rule;
		}
		return null;
	}
	
	private String getKey(String keyVal)
	{
		int i = keyVal.indexOf(assignmentChar);
		return ((i < 0) ? null : keyVal.substring(0, i));
	}
	
	public void addRule(Rule rule)
	{
		rules.add(rule);
	}
	
	public List getRules()
	{
		return rules;
	}
	
	public int getDomainRule()
	{
		return domainRule;
	}
	
	public char getDelimChar()
	{
		return delimChar;
	}
	
	public char getAssignmentChar()
	{
		return assignmentChar;
	}
	
	/**
	 * Sorted copies make rule order irrelevant, while duplicates still count.
	 */
	@Override
	public boolean equals(Object o)
	{
		CollectionSettingProcessor other = (CollectionSettingProcessor) o;
		ArrayList rulesSorted = new ArrayList(rules);
		ArrayList otherRulesSorted = new ArrayList(other.rules);
		Collections.sort(rulesSorted);
		Collections.sort(otherRulesSorted);
		return (rulesSorted.equals(otherRulesSorted) && domainRule == other.domainRule && delimChar == other.delimChar && assignmentChar == other.assignmentChar);
	}
}
