/*
 * Cuts the input at the first occurrence of the keyword, keeping the text before it, or through it
 * when includeKeyword is set, then appends '%' if the replacer is on.
 */
package com.sydalia.ifweb.Shared.patterns;

public class PrefixByKeyPatternsMethod extends AbstractPatternsMethod {

	public static final String PATTERN_PREFIX_BY_KEY = "prefix-by-key";
	
	@Override
	public String applyPatternsMethod(String inputString) {
		// Example, keyword "/id/" on "/shop/id/42": index 5 gives "/shop%", or "/shop/id/%" with
		// includeKeyword.
		int keyWordIndex = inputString.indexOf(pattern);
		if (keyWordIndex!=-1) {
			int endIndex = keyWordIndex;
			 if (includeKeyword)
				    endIndex+=pattern.length();
			return inputString.substring(0,endIndex) + (isUseReplacer()?replacer:"");
		}
		return null;
	}
	
	@Override
	public String applyPatternsMethodForMixedCaseInput(String inputString) {
		// Searches a lowercased copy but cuts the original, so the kept text keeps its case.
		int keyWordIndex = inputString.toLowerCase().indexOf(pattern);
		if (keyWordIndex!=-1) {
			int endIndex = keyWordIndex;
			 if (includeKeyword)
				    endIndex+=pattern.length();
			return inputString.substring(0,endIndex) + (isUseReplacer()?replacer:"");
		}
		return null;
	}

	@Override
	public void setPatternFromAttribute(String name, String value) {
		super.setPatternFromAttribute(name, value);
		if (name.equalsIgnoreCase("includeKeyword"))
			setIncludeKeyword (value.trim().equalsIgnoreCase("true"));
	}
	
	@Override
	public String getName() {
		return PrefixByKeyPatternsMethod.PATTERN_PREFIX_BY_KEY;
	}
}
