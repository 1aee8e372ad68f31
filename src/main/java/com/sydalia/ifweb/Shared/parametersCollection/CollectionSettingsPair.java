/*
 * Pairs two processors, one for the URI part of a URL and one for its parameters, and routes
 * exception rules to one of them by part number. DEFAULT_PAIR keeps whole path tokens split on '/'
 * and keeps only parameter names split on '&'. cleanDomain is a standalone helper that trims a
 * domain string and strips runs of '%' and '*' from its ends.
 */
package com.sydalia.ifweb.Shared.parametersCollection;

import java.util.Collections;
import java.util.List;

public class CollectionSettingsPair
{
	/**
	 * Both processors hold Collections.EMPTY_LIST, which is unmodifiable, so adding a rule to this
	 * shared pair throws UnsupportedOperationException.
	 */
	public static final CollectionSettingsPair	DEFAULT_PAIR	= new CollectionSettingsPair(new CollectionSettingProcessor(Collections.EMPTY_LIST, RuleTypeEnum.COLLECTION_RULE_TYPE_NAME_AND_VALUE, '/', '='),
																									new CollectionSettingProcessor(Collections.EMPTY_LIST, RuleTypeEnum.COLLECTION_RULE_TYPE_NAME_ONLY, '&', '='));
	
	public CollectionSettingProcessor			uriProcessor;
	public CollectionSettingProcessor			paramsProcessor;
	
	/**
	 * Leaves both processors null; call an init method or setter before addExceptionRule or
	 * equals.
	 */
	public CollectionSettingsPair()
	{
	}
	
	public CollectionSettingsPair(CollectionSettingProcessor uriProcessor, CollectionSettingProcessor paramsProcessor)
	{
		this.uriProcessor = uriProcessor;
		this.paramsProcessor = paramsProcessor;
	}
	
	public void addExceptionRule(int nURLPart, int ruleType, String keyWord)
	{
		Rule rule = new Rule(ruleType, keyWord);
		// URL part 1 is the URI, anything else the parameters
		if (nURLPart == 1)
			uriProcessor.addRule(rule);
		else
			paramsProcessor.addRule(rule);
	}
	
	public void initUriProcessor(int domainRule, char delimChar, char assignmentChar)
	{
		uriProcessor = new CollectionSettingProcessor(domainRule, delimChar, assignmentChar);
	}
	
	public void initUriProcessor(List rules, int domainRule, char delimChar, char assignmentChar)
	{
		uriProcessor = new CollectionSettingProcessor(rules, domainRule, delimChar, assignmentChar);
	}
	
	public void initParamsProcessor(int domainRule, char delimChar, char assignmentChar)
	{
		paramsProcessor = new CollectionSettingProcessor(domainRule, delimChar, assignmentChar);
	}
	
	public void initParamsProcessor(List rules, int domainRule, char delimChar, char assignmentChar)
	{
		paramsProcessor = new CollectionSettingProcessor(rules, domainRule, delimChar, assignmentChar);
	}
	
	/**
	 * Each pattern strips one run at one end, in this order: leading %, leading *, trailing %,
	 * trailing *. "%*abc*%" becomes "abc", but "*%abc" only loses the '*' and stays "%abc". A null
	 * domain throws NullPointerException.
	 */
	public static String cleanDomain(String domain)
	{
		domain = domain.trim();
		domain = domain.replaceFirst("^%+", "");
		domain = domain.replaceFirst("^\\*+", "");
		domain = domain.replaceFirst("%+$", "");
		domain = domain.replaceFirst("\\*+$", "");
		
		return domain;
	}
	
	public CollectionSettingProcessor getUriProcessor()
	{
		return uriProcessor;
	}
	
	public void setUriProcessor(CollectionSettingProcessor uriProcessor)
	{
		this.uriProcessor = uriProcessor;
	}
	
	public CollectionSettingProcessor getParamsProcessor()
	{
		return paramsProcessor;
	}
	
	public void setParamsProcessor(CollectionSettingProcessor paramsProcessor)
	{
		this.paramsProcessor = paramsProcessor;
	}
	
	@Override
	public boolean equals(Object o)
	{
		CollectionSettingsPair other = (CollectionSettingsPair) o;
		return (uriProcessor.equals(other.uriProcessor) && paramsProcessor.equals(other.paramsProcessor));
	}
}
