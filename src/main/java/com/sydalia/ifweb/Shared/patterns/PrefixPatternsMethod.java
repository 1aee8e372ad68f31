/*
 * Keeps only the pattern when the input starts with it, plus '%' if the replacer is on.
 */
package com.sydalia.ifweb.Shared.patterns;

public class PrefixPatternsMethod extends AbstractPatternsMethod {
	
	public static final String PATTERN_PREFIX = "prefix";
	
	@Override
	public String applyPatternsMethod(String inputString) {
		if (inputString.startsWith(pattern)) 
			return pattern + (isUseReplacer()?replacer:"");
		return null;
	}

	@Override
	public String applyPatternsMethodForMixedCaseInput(String inputString) {
		// Returns the input's own leading characters, so "/APP/x" with pattern "/app" gives
		// "/APP%".
		if (inputString.regionMatches(true, 0, pattern, 0, pattern.length()))
			return inputString.substring(0, pattern.length()) + (isUseReplacer()?replacer:"");
		return null;
	}

	@Override
	public String getName() {
		return PrefixPatternsMethod.PATTERN_PREFIX;
	}
}
