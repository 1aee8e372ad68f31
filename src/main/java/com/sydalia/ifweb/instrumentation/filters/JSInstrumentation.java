/*
 * Wraps each top-level JavaScript function body in a try/catch/finally that measures the call's
 * elapsed time and passes it, together with whether an exception was thrown, to
 * reportElapsedTimei3. Function headers and braces that fall inside comments, strings or regex
 * literals are ignored using the ranges that the base class builds from SKIP_PATTERNS. Each
 * function is labelled with the script name and its line number.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSInstrumentation extends JSInstrumentationBase {


	/**
	 * Each match becomes a range whose content is neither searched for function headers nor
	 * counted as braces; the regex literal match starts at the preceding bracket, parenthesis,
	 * equals sign or colon.
	 */
	private static final Pattern[] SKIP_PATTERNS = {
			// single line comment
			Pattern.compile("//.*$", Pattern.MULTILINE),
			// multi line comment
			Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL),
			// double quoted string
			Pattern.compile("\"(?:[^\\r\\n\"\\\\]*+(?:\\\\.)*+)*\""),
			// single quoted string
			Pattern.compile("'(?:[^\\r\\n'\\\\]*+(?:\\\\.)*+)*'"),
			// javascript regex
			Pattern.compile("[\\[(=:]\\s*/(?:[^\\r\\n/\\\\]*+(?:\\\\.)*+)*/") };

	/**
	 * Matches a named or anonymous function header up to its opening brace; group 1 holds the name
	 * when there is one.
	 */
	private static final Pattern JS_FUNC_PATTERN = Pattern.compile(
			"\\bfunction(?:\\s+(\\w+))?\\s*\\([\\w\\s,]*\\)\\s*\\{");
	private static final Pattern BLOCK_PATTERN = Pattern
			.compile("[{}]");

	private String scriptName;

	/**
	 * Only the part after the last slash is used in labels, so "js/app.js" becomes "app.js".
	 */
	public JSInstrumentation( String scriptName ) {
		int index = scriptName.lastIndexOf( '/' );
		this.scriptName = ( index >= 0 ) ? scriptName.substring( index + 1 )
				: scriptName;
	}

	/**
	 * For each header found, the output gets the text up to and including its opening brace, then
	 * the timing prologue, then the original body up to its matching closing brace, then the
	 * epilogue.
	 */
	protected String doInstrument(String script) {
		Matcher blockMatcher = BLOCK_PATTERN.matcher( script );
		// Labels read like "(app.js:12) foo", or "(app.js:12) " for an anonymous function.
		String funcNamePrefix = "(" + scriptName + ":";

		Matcher funcMatcher = JS_FUNC_PATTERN.matcher( script );

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while ( funcMatcher.find( index ) ) {
			// A header inside a comment or string is copied as is, and the search continues after
			// it.
			if ( shouldIgnore( funcMatcher.start() ) ) {
				sb.append( script.substring( index, funcMatcher.end() ) );
				index = funcMatcher.end();
				continue;
			}
			String funcname = funcMatcher.group( 1 );
			if ( funcname == null ) {
				funcname = "";
			}
			// getLineNo is only called with increasing positions here, as the base class's line
			// tracking requires.
			funcname = funcNamePrefix + getLineNo( funcMatcher.start() )
					+ ") " + funcname;
			sb.append( script.substring( index, funcMatcher.end() ) ).append(
					"try {  var startTimei3 = new Date().getTime(); "
							+ "var wasExceptioni3 = false; " );
			// Starts at depth 1 for the header's brace and scans until the depth returns to 0,
			// leaving index just past the matching closing brace.
			int count = 1;
			int startIndex = funcMatcher.end();
			index = startIndex;
			while ( count != 0 ) {
				// Unbalanced braces make the whole script come back unchanged.
				if ( !blockMatcher.find( index ) ) {
					return script;
				}
				index = blockMatcher.start();
				// Braces inside skipped ranges are not counted.
				if ( !shouldIgnore( index ) ) {
					if ( script.charAt( index ) == '{' ) {
						count++;
					} else {
						count--;
					}
				}
				index++;
			}
			// The copied body ends with the function's own closing brace, which now closes the
			// inserted try block. Functions nested inside it are copied unchanged, since the
			// search resumes after this point.
			sb.append( script.substring( funcMatcher.end(), index ) );
			// The final two braces close the finally block and then the function itself.
			sb.append(
					" catch(e) { "
					+ "wasExceptioni3 = true; "
					+ "throw(e);  } "
					+ "finally {  var endTimei3 = new Date().getTime(); reportElapsedTimei3(\"" )
					.append( funcname )
					.append(
							"\", startTimei3, endTimei3, wasExceptioni3)}}" );
		}
		// Text after the last function is copied unchanged.
		sb.append( script.substring( index, script.length() ) );

		return sb.toString();
	}

	protected Pattern[] getSkipPatterns() {
		return SKIP_PATTERNS;
	}


}
