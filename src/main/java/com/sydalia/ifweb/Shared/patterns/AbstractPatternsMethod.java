/*
 * Base for pattern methods that reduce a string, such as a path, to a shorter form, returning null
 * when the input does not match. Subclasses supply a case-sensitive and a mixed-case variant; the
 * pattern text is stored lowercase, and '%' can be added where text was cut. The static helpers
 * chain lists: in each inner list the first non-null result wins, and each list works on the
 * output of the one before.
 */
package com.sydalia.ifweb.Shared.patterns;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractPatternsMethod {
	
	protected String pattern;
	protected static final String replacer = "%";
	private boolean useReplacer = true;
	protected int patternNumber;
	protected boolean includeKeyword=false;
	
	abstract public String applyPatternsMethod(String inputString);
	abstract public String applyPatternsMethodForMixedCaseInput(String inputString);
	abstract public String getName();
		
	/**
	 * Lowercasing means the case-sensitive variants in subclasses only match input whose matched
	 * letters are lowercase.
	 */
	public void setPatternFromElement(String pattern) {
		this.pattern = pattern.toLowerCase();
	}
	
	/**
	 * Only the attribute name showReplaceChar is handled here, ignoring case; any value other than
	 * true, after trimming, turns the replacer off.
	 */
	public void setPatternFromAttribute(String name, String value) {
		if (name.equalsIgnoreCase("showReplaceChar"))
			useReplacer = value.trim().equalsIgnoreCase("true");
	}
	
	public void setPatternFromString(String pattern) {
		this.pattern = pattern.toLowerCase();
	}

	public int getPatternNumber() {
		return patternNumber;
	}

	public void setPatternNumber(int patternNumber) {
		this.patternNumber = patternNumber;
	}
	
	/**
	 * The name must equal a subclass constant exactly, case included; anything else throws.
	 */
	public static AbstractPatternsMethod getPatternForName(String name) throws Exception {
		if (name.equals(PrefixPatternsMethod.PATTERN_PREFIX))
			return new PrefixPatternsMethod();
		if (name.equals(SuffixPatternsMethod.PATTERN_SUFFIX))
			return new SuffixPatternsMethod();
		if (name.equals(PrefixByKeyPatternsMethod.PATTERN_PREFIX_BY_KEY))
			return new PrefixByKeyPatternsMethod();
		if (name.equals(RegularExPatternsMethod.PATTERN_REGEX))
			return new RegularExPatternsMethod();
		
		throw new Exception("Unknown pattern: "+name);
	}
	
	/**
	 * Input matched by no pattern comes back unchanged.
	 */
	private static String applyPatterns(String s, List patterns) {
		if (s==null)
			return null;
		
		Iterator iterator = patterns.iterator();
		while (iterator.hasNext()) {
			AbstractPatternsMethod pattern = (AbstractPatternsMethod)iterator.next();
			String result = pattern.applyPatternsMethod(s);
			if (result!=null)
				return result;
		}
		return s;
	}
	
	private static String applyPatternsIgnoreCase(String s, List patterns) {
		if (s==null)
			return null;
		
		Iterator iterator = patterns.iterator();
		while (iterator.hasNext()) {
			AbstractPatternsMethod pattern = (AbstractPatternsMethod)iterator.next();
			String result = pattern.applyPatternsMethodForMixedCaseInput(s);
			if (result!=null)
				return result;
		}
		return s;
	}
	
	/**
	 * 
	 * @param s - Path string
	 * @param list - Each list is list of Path pattern sorted by priority
	 */
	public static String applyListOfListOfPatterns(String s, List list) {
		// Example: with [[prefix "/app"]] then [[suffix ".do"]], "/app/x.do" becomes "/app%" after
		// the first list, which the suffix then fails to match, so the result is "/app%".
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			List patterns = (List)iterator.next(); 
			s = applyPatterns(s, patterns);
		}
		return s;
	}
	
	public static String applyListOfListOfPatternsIgnoreCase(String s, List list) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			List patterns = (List)iterator.next(); 
			s = applyPatternsIgnoreCase(s, patterns);
		}
		return s;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean isUseReplacer() {
		return useReplacer;
	}

	public void setUseReplacer(boolean useReplacer) {
		this.useReplacer = useReplacer;
	}

	public boolean isIncludeKeyword() {
		return includeKeyword;
	}

	public void setIncludeKeyword(boolean includeKeyword) {
		this.includeKeyword = includeKeyword;
	}
}
