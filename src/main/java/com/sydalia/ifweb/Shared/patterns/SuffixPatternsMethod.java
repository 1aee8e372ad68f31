/*
 * Keeps only the matching ending of the input, with '%' put in front if the replacer is on.
 */
package com.sydalia.ifweb.Shared.patterns;

public class SuffixPatternsMethod extends AbstractPatternsMethod {
	
	public static final String PATTERN_SUFFIX = "suffix";
	
	@Override
	public String applyPatternsMethod(String inputString) {
		if (inputString.endsWith(pattern)) {
			return (isUseReplacer()?replacer:"") + pattern;
		}
		return null;
	}
	
	@Override
	public String applyPatternsMethodForMixedCaseInput(String inputString) {
		// Input shorter than the pattern gives a negative start, which regionMatches rejects, so
		// the result is null.
		int startIndex = inputString.length() - pattern.length();
		if (inputString.regionMatches(true, startIndex, pattern, 0, pattern.length())) {
			return (isUseReplacer()?replacer:"") + inputString.substring(startIndex);
		}
		return null;
	}

	@Override
	public String getName() {
		return SuffixPatternsMethod.PATTERN_SUFFIX;
	}

}
