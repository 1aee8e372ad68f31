package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

/**
 * The class implements the parsing of the timeframe tag of the request input
 * file. The timeframe tag consists of fields with time, summary-level and
 * long-term
 */

public final class RequestTimeFrameParser {

	// List of mandatory tags in the timeframe element. Currently none
	private static final Set timeframeMandatoryElementsTags = RequestsParser.emptySet;

	/**
	 * Collection of string values reflecting summary-level. Allowed are
	 * T(Slice),H(Hour),G(Slice+Hour) and DWM
	 */
	private static final HashSet validSummaryLevelHashSet = new HashSet(Arrays
			.asList(new String[] { "T", "H", "G", "D", "W", "M" }));

	/** THe class fields * */
	/** parsed timeframe fromTime */
	private final Timestamp fromTime;
	/** parsed timeframe toTime */
	private final Timestamp toTime;
	/**
	 * original summary-level value in timeframe tag or empty - if absent
	 */
	private final String summaryLevel;

	/**
	 * summary-level used for loading data from Hour table, by config rules is H
	 * and in case of G or T it is H too, otherwise is same as original
	 * summaryLevel
	 */
	private final String hourSummaryLevel;

	/**
	 * summary-level used for loading data from Slice table, by config rules all
	 * summaryLevel is T and in case of H or G it is T, otherwise is same as
	 * original summaryLevel
	 */
	private final String sliceSummaryLevel;

	/**
	 * summary-level used for loading data from Day table, by config rules for H
	 * is D and otherwise is same as original summaryLevel
	 */
	private final String daySummaryLevel;

	/**
	 * The text of the long-term element, or empty string if absent
	 */
	private final String longTerm;

	/**
	 * Constructor - parses the input parameters and validates
	 */
	public RequestTimeFrameParser(org.jdom.Element timeFrameElement,
			Logger log) {
		// Mandatory tags are the empty set, so this validation places no requirement on the
		// children.
		log.fine("Starting request timeframe parsing");

		XMLUtils.validateElements(timeframeMandatoryElementsTags, timeFrameElement
						.getChildren());

		Element fromElement = timeFrameElement.getChild("from");
		Element toElement = timeFrameElement.getChild("to");
		Element summaryLevelElement = timeFrameElement.getChild("summary-level");
		Element longTermElement = timeFrameElement.getChild("long-term");
		// Currently not parsed - preserved in caller document
		Element timeFrameParametersElement = timeFrameElement.getChild("time-frame-parameters");

		// Initialize summary level to empty string
		String summaryLevelWork = "";
		String hourSummaryLevelWork = "";
		String sliceSummaryLevelWork = "";
		String daySummaryLevelWork = "";

		if (fromElement != null) {
			// A missing from or to element defaults to the current time. If both are missing, they
			// are taken microseconds apart, so toTime can never fall before fromTime.
			fromTime = Utils.parseGMT(fromElement.getText());
		} else {
			fromTime = new Timestamp(new Date().getTime());
		}

		if (toElement != null) {
			toTime = Utils.parseGMT(toElement.getText());
		} else {
			toTime = new Timestamp(new Date().getTime());
		}

		if (summaryLevelElement != null) {
			// Expected a single char "T"-Instance, "H" - Hour, "G" -"H"+"T",
			// Day "D" etc.
			summaryLevelWork = summaryLevelElement.getText();
			// If summaryLevel element is not valid according to definition
			// from timeframe structure, than throw exception.
			if (!validSummaryLevelHashSet.contains(summaryLevelWork)) {
				throw new IllegalArgumentException(
						"Request Parser - Invalid summary level format summaryLevel="
								+ summaryLevelWork);
			}
			// Determine if Hour level is needed (by summary level settings)
			if (summaryLevelWork.equals("T") || summaryLevelWork.equals("G")) {
				hourSummaryLevelWork = "H";
			} else {
				hourSummaryLevelWork = summaryLevelWork;
			}
			// Determine if slice level "T" is needed
			if (summaryLevelWork.equals("H") || summaryLevelWork.equals("G")) {
				sliceSummaryLevelWork = "T";
			} else {
				sliceSummaryLevelWork = summaryLevelWork;
			}
			// Day summary level is D whenever the hour summary level is H
			if (hourSummaryLevelWork.equals("H")) {
				daySummaryLevelWork = "D";
			} else {
				daySummaryLevelWork = hourSummaryLevelWork;
			}
		} else {
			// Without a summary-level element, all four levels are empty strings, never null.
			summaryLevelWork = "";
			hourSummaryLevelWork = summaryLevelWork;
			sliceSummaryLevelWork = summaryLevelWork;
			daySummaryLevelWork = summaryLevelWork;
		}

		if (longTermElement != null) {
			// Only the text value of the element is kept here
			longTerm = longTermElement.getText();
		} else {
			longTerm = "";
		}

		// Check time period of the timeframe
		if (toTime.before(fromTime)) {
			throw new IllegalArgumentException(
					"Request Parser timeframe toTime=" + toTime
							+ " less than " + "fromTime=" + fromTime);
		}

		// Do these assignments here not before possible thrown
		summaryLevel = summaryLevelWork;
		hourSummaryLevel = hourSummaryLevelWork;
		sliceSummaryLevel = sliceSummaryLevelWork;
		daySummaryLevel = daySummaryLevelWork;
	}

	/**
	 * gets timeframe from time
	 */
	public Timestamp getFromTime() {
		return fromTime;
	}

	/**
	 * gets timeframe to time
	 */
	public Timestamp getToTime() {
		return toTime;
	}

	/**
	 * gets timeframe summaryLevel value - the value specified as original in the
	 * xml input document - element summary-level in timeframe. If summary level
	 * was not specified in timeframe element than the empty string is returned.
	 *
	 */
	public String getSummaryLevel() {
		return summaryLevel;
	}

	/**
	 * Gets the special hour summary level. If origin summary-level is T or G
	 * than value is H, otherwise is same as original value.
	 */
	public String getHourSummaryLevel() {
		return hourSummaryLevel;
	}

	/**
	 * Gets the special slice summary level. If origin summary-level is H or G
	 * than value is T, otherwise is same as original value.
	 */
	public String getSliceSummaryLevel() {
		return sliceSummaryLevel;
	}

	/**
	 * Gets the day summary level. If the hour summary level is H (origin
	 * summary-level T, H or G) than value is D, otherwise is same as original
	 * value.
	 */

	public String getDaySummaryLevel() {
		return daySummaryLevel;
	}

	/**
	 * gets long-term value as string
	 */
	public String getLongTerm() {
		return longTerm;
	}

}
