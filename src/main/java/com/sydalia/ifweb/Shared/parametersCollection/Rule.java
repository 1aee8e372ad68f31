/*
 * Pairs a rule type with a keyword pattern; isLike tests keys through a Like built from the
 * keyword, and ordering is by type then keyword, which equals reuses.
 */
package com.sydalia.ifweb.Shared.parametersCollection;

import com.sydalia.shared.util.collection.Like;

import java.io.Serializable;

public class Rule implements Comparable, Serializable
{
	private static final long	serialVersionUID	= 5501773696450140862L;
	
	private int					nRuleType;
	private String				sKeyword;
	private Like				like;
	
	public Rule(int ruleType, String keyword)
	{
		nRuleType = ruleType;
		sKeyword = keyword;
		like = new Like(keyword, Like.DEFAULT_ESCAPE_CHAR, false);
	}
	
	public int getRuleType()
	{
		return nRuleType;
	}
	
	public String getKeyword()
	{
		return sKeyword;
	}
	
	public boolean isLike(String key)
	{
		return like.compare(key);
	}
	
	@Override
	public boolean equals(Object o)
	{
		return compareTo(o) == 0;
	}
	
	/**
	 * A lower rule type sorts first and equal types fall back to keyword order, which lets
	 * CollectionSettingProcessor.equals sort rule lists.
	 */
	@Override
	public int compareTo(Object o)
	{
		Rule other = (Rule) o;
		if (nRuleType < other.nRuleType)
			return -1;
		else if (nRuleType > other.nRuleType)
			return 1;
		return sKeyword.compareTo(other.sKeyword);
	}
}
