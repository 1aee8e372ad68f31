/*
 * Shared base for the script instrumenters. instrument first collects the sorted, non-overlapping
 * ranges matched by the subclass's skip patterns and starts line tracking, then calls
 * doInstrument, which relies on shouldIgnore and getLineNo. Line tracking only moves forward, so
 * positions must be queried in increasing order.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class JSInstrumentationBase {

	/**
	 * A start-inclusive, end-exclusive span of the script, ordered by start for sorting and binary
	 * search.
	 */
	private static final class Range implements Comparable {
		int start;

		int end;

		public Range( int start, int end ) {
			this.start = start;
			this.end = end;
		}

		public int compareTo( Object o ) {
			Range r = ( Range ) o;
			return start - r.start;
		}

		/**
		 * Only the other range's start is compared; this is correct for overlap because the range
		 * it is called on always has the smallest start.
		 */
		private boolean containsOrOverlaps( Range range ) {
			return (range.start < end);
		}
	}

	/**
	 * Pairs a skip-pattern matcher with its next match not yet accepted; r is null when a new
	 * search is needed.
	 */
	private static final class MatcherRange implements Comparable {

		Matcher m;

		Range r;

		public MatcherRange( Matcher m ) {
			this.m = m;
		}

		public int compareTo( Object o ) {
			MatcherRange mr = ( MatcherRange ) o;
			return r.start - mr.r.start;
		}

	}

	/**
	 * In multiline mode this matches at each line end, so successive finds step through the lines.
	 */
	private static final Pattern ENDL_PATTERN = Pattern.compile( "$",
			Pattern.MULTILINE );

	private Matcher endlMatcher;

	/**
	 * The line number of lastLineEnd; instrument does not reset it, and setCurrentLine may preset
	 * it to offset numbering.
	 */
	private int lastLineNum = 1;

	/**
	 * Position of the end of the line numbered lastLineNum.
	 */
	private int lastLineEnd;

	/**
	 * Skip ranges in increasing start order, with none overlapping another.
	 */
	private List rangeList;

	final void prepareRangeList( String script ) {

		Pattern[] skipPatterns = getSkipPatterns();

		List matcherRangeList = new ArrayList( skipPatterns.length );
		for ( int i = 0; i < skipPatterns.length; i++ ) {
			Matcher m = skipPatterns[i].matcher( script );
			matcherRangeList.add( new MatcherRange( m ) );
		}

		rangeList = new ArrayList();
		Range minRange;
		int index = 0;
		for ( ;; ) {
			Iterator iter = matcherRangeList.iterator();
			while ( iter.hasNext() ) {
				MatcherRange matcherRange = ( MatcherRange ) iter.next();
				// Patterns with no further match are removed; the loop ends when none are left.
				if ( matcherRange.r == null ) {
					Matcher m = matcherRange.m;
					if ( m.find( index ) ) {
						matcherRange.r = new Range( m.start(), m.end() );
					} else {
						iter.remove();
					}
				}
			}
			if ( matcherRangeList.size() == 0 ) {
				return;
			}
			// Ties in start position are resolved by the order of the list, so the earlier pattern
			// in the skip array wins.
			minRange = (( MatcherRange ) Collections
					.min( matcherRangeList )).r;
			rangeList.add( minRange );
			index = minRange.end;
			Iterator iter1 = matcherRangeList.iterator();
			while ( iter1.hasNext() ) {
				MatcherRange matcherRange = ( MatcherRange ) iter1.next();
				// Every remaining match starts at or after the accepted one's start, so a start
				// before its end means overlap.
				if ( minRange.containsOrOverlaps( matcherRange.r ) ) {
					matcherRange.r = null;
				}
			}
		}

	}

	final int getLineNo( int index ) {
		Matcher m = endlMatcher;
		int val = lastLineEnd;
		while ( ( index > val ) && m.find() ) {
			val = m.start();
			lastLineNum++;
		}
		lastLineEnd = val;
		return lastLineNum;
	}

	/**
	 * Sets the number of the line under lastLineEnd; the embedded-script instrumenter uses it to
	 * continue the page's numbering.
	 */
	final void setCurrentLine( int lineNum ) {
		lastLineNum = lineNum;
	}

	/**
	 * Reports whether index falls within a skip range.
	 */
	final boolean shouldIgnore( int index ) {
		// When no range starts exactly at index, binarySearch returns minus the insertion point
		// minus one, so this gives the last range starting before index. Index 7 with ranges
		// starting at 0 and 10 gives insertion point 1 and idx 0.
		int idx = -Collections.binarySearch( rangeList, new Range( index, 0 ) ) - 2;
		if ( idx < 0 ) {
			return false;
		}
		Range r = ( Range ) rangeList.get( idx );
		return r.end > index;
	}

	/**
	 * Setup must precede doInstrument, which uses rangeList and the line-end matcher prepared
	 * here.
	 */
	public String instrument( String text ) {
		prepareRangeList( text );
		// lastLineEnd starts at the end of the first line, or the text length if no line end is
		// found.
		endlMatcher = ENDL_PATTERN.matcher( text );
		if ( endlMatcher.find() ) {
			lastLineEnd = endlMatcher.start();
		} else {
			lastLineEnd = text.length();
		}

		return doInstrument( text );
	}

	protected abstract Pattern[] getSkipPatterns();

	protected abstract String doInstrument( String script );
}
