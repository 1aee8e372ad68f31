/*
 * Parses one comma-separated record line of a time slice into SmartLinkDetailedNode objects, using
 * either the web (WW) layout or the JE/DN layout. Each line is first split into three parts: the
 * record text, an optional debug tail starting at "#~#", and a bracketed sequence part. The record
 * text is then read token by token in a fixed order, and web lines carry extra fields that
 * parseWebFields reads from the same tokenizer. parseRoot yields one root node, or null when the
 * token count is wrong. parseNode filters by environment and by the root and node filter sets
 * built with parseFilteredList, then appends nodes to the caller's list and reports the outcome as
 * a status code.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.stc.STCLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSARecordParser
{
	/**
	 * A web record carrying this environment id is accepted by parseNode whatever environment was
	 * requested.
	 */
	public static final String ALL_ENVIRONMENTS_ID = "-1";

	/**
	 * Status codes returned by parseNode; only SUCCESS means nodes were added to the result list.
	 */
	public static final int SUCCESS = 0;
	public static final int FILTERED_BY_ROOTS = 1;
	public static final int FILTERED_BY_NODES = 2;
	public static final int ERROR_INVALID_TOKENS_NUM = 3;
	public static final int ERROR_INVALID_TECH = 4;
	public static final int INVALID_ENVIRONMENT = 5;

	/**
	 * The difference of four between these counts comes from the grouping block in parseWebFields,
	 * which reads five tokens when present and a single placeholder token when absent.
	 */
	private static final int NUM_OF_WW_TOKENS = 33;
	private static final int NUM_OF_WW_TOKENS_NO_GROUPING_FIELDS = 29;
	/**
	 * A JE/DN record holds tech, incoming, current, URL id and six numeric fields (10 tokens);
	 * exit points omit the URL id (9 tokens).
	 */
	private static final int NUM_OF_JE_DN_TOKENS = 10;
	private static final int NUM_OF_JE_DN_EXIT_POINT_TOKENS = 9;

	/**
	 * Group 1 captures the environment id (an optional minus and digits). It must be followed by
	 * three decimal timing fields, four integer counters and the '^' that opens the SLA field, the
	 * same order parseWebFields reads them in. The capture can be empty, since every \d* may match
	 * nothing.
	 */
	private static final Pattern ENVIRONMENT_PATTERN = Pattern.compile("(-?\\d*),\\d*\\.?\\d*,\\d*\\.?\\d*,\\d*\\.?\\d*,\\d*,\\d*,\\d*,\\d*,\\d*\\^");

	/**
	 * Returns {record, debug}. The debug part keeps its leading "#~#" and is "" when the marker is
	 * absent, which is what parseWebFields tests for.
	 */
	private static String[] splitDebugInfo(String line)
	{
		final int index = line.indexOf("#~#");
		final String[] parts = new String[2];
		if (index != -1)
		{
			parts[0] = line.substring(0, index);
			parts[1] = line.substring(index);
		}
		else
		{
			parts[0] = line;
			parts[1] = "";
		}
		return parts;
	}

	/**
	 * Returns the color cut to its first three dash-separated parts, or "" when it has fewer.
	 * Example "12-34-56-78": the first '-' is at 2 so index becomes 3, the next '-' is found at 5
	 * and the one after at 8, giving "12-34-56". The input "12-34-56" comes back whole, and
	 * "12-34" gives "".
	 */
	private static String getSecondLevelColor(String incomingColor)
	{
		int index = incomingColor.indexOf('-') + 1;
		if (index == -1)
		{
			return "";
		}
		else
		{
			index = incomingColor.indexOf('-', index + 1);
			if (index == -1)
			{
				// only first level
				return "";
			}
			else
			{
				index = incomingColor.indexOf('-', index + 1);
				if (index == -1)
				{
					// two levels
					return incomingColor;
				}
				else
				{
					// more than two levels
					return incomingColor.substring(0, index);
				}
			}
		}
	}

	/**
	 * Copies the base node and overrides its per-sequence statistics with the values of one
	 * sequence group. The square sum is rebuilt as duration squared, so duration 2.5 gives 6.25.
	 * The web-only arguments are parsed only when isWeb is true, so non-web callers can pass ""
	 * for them.
	 */
	private static SmartLinkDetailedNode createNode(SmartLinkDetailedNode base, String seqExecutions, String sequence,
			String duration, String updatedDuration, String longestDuration, String shortestDuration, String networkTime,
			String webErrors, String NotResExec, String cachedExec, String sla, String pageSize, boolean isWeb,
			boolean isExitPoint) throws Exception
	{
		final SmartLinkDetailedNode newNode = base.clone();
		if (newNode.sequenceIds == null)
		{
			newNode.sequenceIds = new ArrayList<Long>();
		}
		newNode.executions = Long.valueOf(seqExecutions);
		// Sequence ids are hexadecimal, e.g. "1f" becomes 31.
		newNode.sequenceIds.add(Long.valueOf(Long.parseLong(sequence, 16)));
		newNode.duration = Double.parseDouble(duration);
		newNode.updatedDuration = Double.parseDouble(updatedDuration);
		newNode.squareSum = newNode.duration * newNode.duration;
		newNode.longestDuration = Double.parseDouble(longestDuration);
		newNode.shortestDuration = Double.parseDouble(shortestDuration);
		if (isWeb)
		{
			newNode.networkTime = Double.parseDouble(networkTime);
			newNode.webErrors = Long.parseLong(webErrors);
			newNode.notRespondingExecutions = Long.parseLong(NotResExec);
			newNode.clientCache = Long.parseLong(cachedExec);
			newNode.sla = parseSla(sla);
			newNode.size = Long.parseLong(pageSize);
		}
		if (isExitPoint)
		{
			newNode.isInvoked = true;
		}
		else
		{
			newNode.isInvoked = false;
		}
		newNode.NodeSetDefualtValues();
		return newNode;
	}

	/**
	 * Returns the four values lying between consecutive '|' characters, each closing '|' also
	 * opening the next value. For example "|a|b|c|d|" gives a, b, c, d; at least five separators
	 * are needed and fewer throws. A null or empty input yields an empty array rather than four
	 * blanks.
	 */
	public static String[] getIdentifiers(String s) throws Exception
	{
		final String[] identifiers = new String[4];
		// to avoid nulls when parsing JE\DN where identifiers are empty
		for (int i = 0; i < identifiers.length; i++)
		{
			identifiers[i] = "";
		}
		int index = 0;
		int index1 = 0;
		if ((s != null) && !s.equalsIgnoreCase(""))
		{
			final String tmp = s;
			for (int i = 0; i < identifiers.length; i++)
			{
				// Searching from the previous closing separator reuses it as the next opening one.
				index = tmp.indexOf('|', index1);
				if (index == -1)
				{
					throw new Exception("invalid number of identifiers seperator: " + s);
				}
				index1 = tmp.indexOf('|', index + 1);
				if (index1 == -1)
				{
					throw new Exception("invalid number of identifiers seperator: " + s);
				}
				identifiers[i] = tmp.substring(index + 1, index1);
			}
		}
		else
		{
			return new String[] {};
		}
		return identifiers;
	}

	/**
	 * Splits at the first '['. The sequence part is everything after it minus the final character,
	 * which in a well-formed line is the closing ']'. A line without '[' throws.
	 */
	private static String[] splitToRecAndSeq(String line) throws Exception
	{
		final int index = line.indexOf('[');
		final String[] splitLine = new String[2];
		if (index == -1)
		{
			throw new Exception("Illegal missing seq " + line);
		}
		else
		{
			splitLine[0] = line.substring(0, index);
			splitLine[1] = line.substring(index + 1, line.length() - 1);
		}
		return splitLine;
	}

	/**
	 * StringTokenizer skips empty tokens, so "^1^2^3^4^" and "1^2^3^4" both give four values. Any
	 * other count, or an empty string, throws, and a non-numeric value throws
	 * NumberFormatException.
	 */
	private static long[] parseSla(String slaStr) throws Exception
	{
		if (slaStr.equals(""))
		{
			throw new Exception("Empty SLA String");
		}
		final StringTokenizer sla = new StringTokenizer(slaStr, "^");
		final int slaTokNum = sla.countTokens();
		if (slaTokNum != 4)
		{
			throw new Exception("Illegal number of sla values - failed to run parseSla");
		}
		final long[] completedSla = new long[4];
		// ^green^yellow^red^notMeasured^
		completedSla[0] = Long.parseLong(sla.nextToken());
		completedSla[1] = Long.parseLong(sla.nextToken());
		completedSla[2] = Long.parseLong(sla.nextToken());
		completedSla[3] = Long.parseLong(sla.nextToken());
		return completedSla;
	}

	/**
	 * Builds a root node from one line. It returns null, after logging to the discarded-records
	 * logger, when the comma token count does not fit the technology, and throws when a field
	 * cannot be parsed. Tokens are consumed strictly in order, so the reads below must stay in
	 * step with the record layout.
	 */
	public static SmartLinkDetailedNode parseRoot(String line, long timeSlice, String techType) throws Exception
	{
		// Any technology other than WW (case-insensitive) is read with the JE/DN layout.
		final boolean isWeb = (techType.equalsIgnoreCase("WW")) ? true : false;
		String origCurrent = "";
		final String[] lineAndDebug = splitDebugInfo(line);
		line = lineAndDebug[0];
		final String[] splitLine = splitToRecAndSeq(line);
		final StringTokenizer st = new StringTokenizer(splitLine[0], ",");
		if (isWeb)
		{
			if ((st.countTokens() != NUM_OF_WW_TOKENS) && (st.countTokens() != NUM_OF_WW_TOKENS_NO_GROUPING_FIELDS))
			{
				// Discarded Records
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").warning("3010487", "");
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").fine(
						"invalid number of tokens in Web root line expected " + NUM_OF_WW_TOKENS + "or "
								+ NUM_OF_WW_TOKENS_NO_GROUPING_FIELDS + " recieved " + st.countTokens() + " - " + line);
				return null;
			}
		}
		else
		{
			if ((st.countTokens() != NUM_OF_JE_DN_TOKENS) && (st.countTokens() != NUM_OF_JE_DN_EXIT_POINT_TOKENS))
			{
				// Discarded Records
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").warning("3010487", "");
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").fine(
						"invalid number of tokens in JE/DN root line expected " + NUM_OF_JE_DN_TOKENS + " or "
								+ NUM_OF_JE_DN_EXIT_POINT_TOKENS + " recieved " + st.countTokens() + " - " + line);
				return null;
			}
		}

		final SmartLinkDetailedNode node = new SmartLinkDetailedNode();
		node.isRoot = true;
		node.techType = st.nextToken();
		// A leading '@' on the tech token marks an exit point; the marker is removed so techType
		// holds only the technology.
		final boolean isExitPoint = getIsExitPoint(node.techType);

		if (isExitPoint)
		{
			node.techType = node.techType.substring(1);
		}

		node.incoming = st.nextToken();
		node.current = st.nextToken();
		// The unstripped current value is kept for GetInstanceId.
		origCurrent = node.current;

		// When the value has no ':', indexOf returns -1 and the substring keeps the whole value.
		if (isExitPoint)
		{
			// strip the "<TECH>#:" prefix
			node.current = node.current.substring(node.current.indexOf(":") + 1);
		}
		if (!isExitPoint)
		{
			// not publishing url id from exit points
			final String currentURLId = st.nextToken();
			// "N/A" is stored as an empty URL id.
			if (currentURLId.equalsIgnoreCase("N/A"))
			{
				node.urlDimId = "";
			}
			else
			{
				node.urlDimId = currentURLId;
			}
		}
		node.duration = Double.parseDouble(st.nextToken());
		// aggregatedDuration starts out equal to the line's own duration.
		node.aggregatedDuration = node.duration;
		node.executions = Long.parseLong(st.nextToken());
		node.longestDuration = Double.parseDouble(st.nextToken());
		node.shortestDuration = Double.parseDouble(st.nextToken());
		node.squareSum = Double.parseDouble(st.nextToken());
		node.updatedDuration = Double.parseDouble(st.nextToken());
		// The web fields follow the numeric block, and parseWebFields also reads alert texts from
		// the debug tail.
		if (isWeb)
		{
			parseWebFields(node, st, lineAndDebug[1]);
		}

		node.timeSlice = timeSlice;
		// Root sequences are plain comma-separated hex ids, e.g. "[1a,2b]" gives 26 and 43. Any
		// "N/A" in the part leaves the list empty.
		if (splitLine[1].contains("N/A"))
		{
			if (node.sequenceIds == null)
			{
				node.sequenceIds = new ArrayList<Long>();
			}
		}
		else
		{
			if (node.sequenceIds == null)
			{
				node.sequenceIds = new ArrayList<Long>();
			}
			final StringTokenizer seqSt = new StringTokenizer(splitLine[1], ",");
			while (seqSt.hasMoreElements())
			{
				node.sequenceIds.add(Long.valueOf(Long.parseLong(seqSt.nextToken(), 16)));
			}
		}
		// newCurrent is cleared whenever no sequence id was read, which includes an empty "[]",
		// and this overrides any value set by parseWebFields.
		if (node.sequenceIds.size() == 0)
		{
			node.newCurrent = "";
		}
		if (isExitPoint)
		{
			node.isInvoked = true;
		}
		else
		{
			node.isInvoked = false;
		}
		node.instanceId = node.GetInstanceId(origCurrent);
		node.NodeSetDefualtValues();
		node.calculateColorFields();
		return node;
	}

	/**
	 * Parses a non-root line and appends to result. A discarded or filtered line adds nothing; an
	 * N/A sequence part adds the base node itself; otherwise one clone is added per sequence
	 * group. Malformed groups or fields throw, possibly after earlier groups were already added to
	 * result.
	 */
	public static int parseNode(Set<String> filteredList, Set<String> nodesFilteredList, String line, long timeSlice,
			String techType, String envId, List<SmartLinkDetailedNode> result) throws Exception
	{
		String origCurrent = "";
		final String[] lineAndDebug = splitDebugInfo(line);
		line = lineAndDebug[0];
		final String[] splitLine = splitToRecAndSeq(line);
		final StringTokenizer st = new StringTokenizer(splitLine[0], ",");
		final boolean isWeb = (techType.equalsIgnoreCase("WW"));
		if (isWeb)
		{
			if ((st.countTokens() != NUM_OF_WW_TOKENS) && (st.countTokens() != NUM_OF_WW_TOKENS_NO_GROUPING_FIELDS))
			{
				// Discarded Records
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").warning("3010487", "");
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").fine(
						"invalid number of tokens in Web node line expected " + NUM_OF_WW_TOKENS + "or "
								+ NUM_OF_WW_TOKENS_NO_GROUPING_FIELDS + " recieved " + st.countTokens() + " - " + line);
				return ERROR_INVALID_TOKENS_NUM;
			}

			String nodeEnvId = null;
			// The pattern is applied to the record text with the debug tail removed. When it finds
			// nothing, nodeEnvId stays null, which matches neither envId nor ALL_ENVIRONMENTS_ID,
			// so the line is rejected as INVALID_ENVIRONMENT.
			final Matcher matcher = ENVIRONMENT_PATTERN.matcher(line);
			if (matcher.find())
			{
				nodeEnvId = matcher.group(1);
			}

			if (!envId.equals(nodeEnvId) && !ALL_ENVIRONMENTS_ID.equals(nodeEnvId))
			{
				// Discarded Records
				return INVALID_ENVIRONMENT;
			}
		}
		else
		{
			if ((st.countTokens() != NUM_OF_JE_DN_TOKENS) && (st.countTokens() != NUM_OF_JE_DN_EXIT_POINT_TOKENS))
			{
				// Discarded Records
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").warning("3010487", "");
				STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").fine(
						"invalid number of tokens in JE/DN node line expected " + NUM_OF_JE_DN_TOKENS + " or "
								+ NUM_OF_JE_DN_EXIT_POINT_TOKENS + " recieved " + st.countTokens() + " - " + line);
				return ERROR_INVALID_TOKENS_NUM;
			}
		}
		// The tech token is read before the color so that filtering happens before any node is
		// built.
		final String tmpTechType = st.nextToken();

		// The incoming color is checked against the root filter set by its first two
		// dash-separated parts (GetRootId) before any other field is parsed.
		final String color = st.nextToken();

		/* Filter records which belong to a filtered root */
		if (filteredList.contains(GetRootId(color)))
		{
			// Discarded Records
			STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").finest(
					"FILTERED NODE from root filtered list - " + line);
			return FILTERED_BY_ROOTS;
		}
		// Node filtering compares the first three parts of the color. A color with fewer than
		// three parts maps to "" here and is filtered only when the set holds "".
		if (nodesFilteredList.contains(getSecondLevelColor(color)))
		{
			// Discarded Records
			STCLogger.getLogger("com.sydalia.insight.focal.DiscardedRecords").finest(
					"FILTERED NODE from nodes filtered list - " + line);
			return FILTERED_BY_NODES;
		}

		final boolean isExitPoint = getIsExitPoint(tmpTechType);

		final SmartLinkDetailedNode node = new SmartLinkDetailedNode();
		if (isExitPoint)
		{
			node.techType = tmpTechType.substring(1);
		}
		else
		{
			node.techType = tmpTechType;
		}
		node.isRoot = false;
		node.incoming = color;

		// Unlike parseRoot, the incoming value here is the already-read color token.
		node.current = st.nextToken();
		origCurrent = node.current;
		if (isExitPoint)
		{
			// strip the "<TECH>#:" prefix
			node.current = node.current.substring(node.current.indexOf(":") + 1);
		}
		else
		{
			// not publishing url id from exit points
			final String currentURLId = st.nextToken();
			if (currentURLId.equalsIgnoreCase("N/A"))
			{
				node.urlDimId = "";
			}
			else
			{
				node.urlDimId = currentURLId;
			}
		}

		node.duration = Double.parseDouble(st.nextToken());
		node.aggregatedDuration = node.duration;
		node.executions = Long.parseLong(st.nextToken());
		node.longestDuration = Double.parseDouble(st.nextToken());
		node.shortestDuration = Double.parseDouble(st.nextToken());
		node.squareSum = Double.parseDouble(st.nextToken());

		node.updatedDuration = Double.parseDouble(st.nextToken());
		if (isWeb)
		{
			parseWebFields(node, st, lineAndDebug[1]);
		}
		node.timeSlice = timeSlice;
		node.calculateColorFields();
		node.instanceId = node.GetInstanceId(origCurrent);

		// With an N/A sequence part the base node is emitted once with an empty id list. Otherwise
		// the base serves only as a template for createNode and is not itself added.
		if (splitLine[1].contains("N/A"))
		{
			if (node.sequenceIds == null)
			{
				node.sequenceIds = new ArrayList<Long>();
			}
			if (isExitPoint)
			{
				node.isInvoked = true;
			}
			else
			{
				node.isInvoked = false;
			}
			node.NodeSetDefualtValues();
			result.add(node);
		}
		else
		{
			// The delimiters are the single characters ')', ',' and '(', so
			// "(1a,2.0,2.5,3,4.0,1.0)(1b,...)" yields a flat token stream read in groups of six,
			// or twelve for web. The SLA value contains only '^' separators, so it stays one
			// token.
			final StringTokenizer seqSt = new StringTokenizer(splitLine[1], "),(");
			String seq;
			String duration;
			String updatedDuration;
			String seqExecutions;
			String seqLongestDuration;
			String seqShortestDuration;
			String webErrors;
			String notResponding;
			String cachedExeutions;
			String networkTime;
			while (seqSt.hasMoreElements())
			{
				seq = seqSt.nextToken();
				// Each read first checks that a further token exists, so a group cut short throws
				// instead of borrowing values from the next group.
				if (!seqSt.hasMoreElements())
				{
					throw new Exception("Illegal sequences format - " + line);
				}
				duration = seqSt.nextToken();
				if (!seqSt.hasMoreElements())
				{
					throw new Exception("Illegal sequences format - " + line);
				}
				updatedDuration = seqSt.nextToken();
				if (!seqSt.hasMoreElements())
				{
					throw new Exception("Illegal sequences format - " + line);
				}
				seqExecutions = seqSt.nextToken();
				if (!seqSt.hasMoreElements())
				{
					throw new Exception("Illegal sequences format - " + line);
				}
				seqLongestDuration = seqSt.nextToken();
				if (!seqSt.hasMoreElements())
				{
					throw new Exception("Illegal sequences format - " + line);
				}
				seqShortestDuration = seqSt.nextToken();
				if (isWeb)
				{
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}
					networkTime = seqSt.nextToken();
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}
					webErrors = seqSt.nextToken();
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}
					notResponding = seqSt.nextToken();
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}
					cachedExeutions = seqSt.nextToken();
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}

					final String sla = seqSt.nextToken();
					if (!seqSt.hasMoreElements())
					{
						throw new Exception("Illegal Web sequences format - " + line);
					}
					final String pageSize = seqSt.nextToken();
					// The per-sequence web values replace those of the base node in the clone.
					result.add(createNode(node, seqExecutions, seq, duration, updatedDuration, seqLongestDuration,
							seqShortestDuration, networkTime, webErrors, notResponding, cachedExeutions, sla, pageSize,
							isWeb, isExitPoint));
				}
				else
				{
					// The empty web-only strings are never parsed, since isWeb is false here.
					result.add(createNode(node, seqExecutions, seq, duration, updatedDuration, seqLongestDuration,
							seqShortestDuration, "", "", "", "", "", "", isWeb, isExitPoint));
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Reads nineteen web tokens from the shared tokenizer in record order, or twenty-three when
	 * grouping is present. Before that, it optionally takes alert texts from the debug tail.
	 */
	private static void parseWebFields(SmartLinkDetailedNode node, StringTokenizer st, String debugInfo) throws Exception
	{
		if (!debugInfo.equalsIgnoreCase(""))
		{
			// StringTokenizer treats '#' and '~' each as a delimiter, so the "#~#" markers
			// separate the entries. Each entry used is cut after its first ": ".
			final StringTokenizer stDebug = new StringTokenizer(debugInfo, "#~#");
			// url, two skipped entries, user and location
			if (stDebug.countTokens() >= 5)
			{
				String url = stDebug.nextToken();
				url = url.substring(url.indexOf(": ") + 2);
				stDebug.nextToken();
				stDebug.nextToken();
				String user = stDebug.nextToken();
				user = user.substring(user.indexOf(": ") + 2);
				String location = stDebug.nextToken();
				location = location.substring(location.indexOf(": ") + 2);
				node.setAlertTexts(url, user, location);
			}
		}
		// web fields: environment, timings, errors, SLA, size, ajax, page titles,
		// content and method type, identifiers, optional grouping, new current
		node.environmentId = st.nextToken();
		node.firstByteTime = Double.parseDouble(st.nextToken());
		node.renderingTime = Double.parseDouble(st.nextToken());
		node.networkTime = Double.parseDouble(st.nextToken());
		node.webErrors = Long.parseLong(st.nextToken());
		node.notRespondingExecutions = Long.parseLong(st.nextToken());
		node.abandonedPages = Long.parseLong(st.nextToken());
		node.clientCache = Long.parseLong(st.nextToken());
		node.sla = parseSla(st.nextToken());
		node.size = Long.parseLong(st.nextToken());
		// "N/A" counts as false; otherwise only "true", in any case, gives true.
		final String isAjax = st.nextToken();
		if (isAjax.equalsIgnoreCase("N/A"))
		{
			node.isAjax = false;
		}
		else
		{
			node.isAjax = Boolean.parseBoolean(isAjax);
		}
		node.setOrigPageTitleId(st.nextToken());
		// Either sentinel page title id is replaced by an empty id.
		if (node.pageTitleId.equalsIgnoreCase("AAAAAAAAAAA") || node.pageTitleId.equalsIgnoreCase("N/A"))
		{
			node.setOrigPageTitleId("");
		}
		node.multiplePageTitleId = st.nextToken();
		if (node.multiplePageTitleId.equalsIgnoreCase("N/A"))
		{
			node.multiplePageTitleId = "";
		}
		node.contentType = st.nextToken();
		if (node.contentType.equalsIgnoreCase("N/A"))
		{
			node.contentType = "";
		}
		node.methodType = st.nextToken();
		if (node.methodType.equalsIgnoreCase("N/A"))
		{
			node.methodType = "";
		}
		node.setIdentifiers(NSARecordParser.getIdentifiers(st.nextToken()));
		String temp = st.nextToken();
		// "{N/A}" or "{}" is a single token meaning no grouping. Otherwise grouping spans five
		// tokens wrapped in braces: "{7,3,1,0,2.5}" gives group 7, rule 3, volume 1, SLA 0 and
		// dollar value 2.5 once the leading '{' and trailing '}' are cut.
		if (!temp.equalsIgnoreCase("{N/A}") && !temp.equalsIgnoreCase("{" + "}"))
		{
			node.setGrpGroupId(Long.parseLong(temp.substring(1)));
			node.setGrpRuleId(Long.parseLong(st.nextToken()));
			node.setGrpForVolume(Long.parseLong(st.nextToken()));
			node.setGrpSLA(Long.parseLong(st.nextToken()));
			temp = st.nextToken();
			node.setGrpDollarValue(Double.parseDouble(temp.substring(0, temp.length() - 1)));
		}
		node.newCurrent = st.nextToken();
		if (node.newCurrent.equalsIgnoreCase("N/A"))
		{
			node.newCurrent = "";
		}
		// Boolean.parseBoolean yields false for anything but "true".
		node.setShouldCalculateDurtaionBySMT(Boolean.parseBoolean(st.nextToken()));
	}

	/**
	 * No whitespace is trimmed, so a value starting with spaces before '@' is not an exit point.
	 */
	public static boolean getIsExitPoint(String color)
	{
		if (color.startsWith("@"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Duplicates collapse into one entry, and StringTokenizer skips empty entries between commas.
	 */
	public static Set<String> parseFilteredList(String line) throws Exception
	{
		final HashSet<String> filtered = new HashSet<String>();
		final StringTokenizer st = new StringTokenizer(line, ",");
		while (st.hasMoreTokens())
		{
			filtered.add(st.nextToken());
		}
		return filtered;
	}

	/**
	 * Returns the first two dash-separated parts, e.g. "12-34-56" gives "12-34". Both "12-34" and
	 * a color without any dash come back whole.
	 */
	public static String GetRootId(String incomingColor)
	{
		int index = incomingColor.indexOf('-') + 1;
		if (index == -1)
		{
			return "";
		}
		else
		{
			index = incomingColor.indexOf('-', index + 1);
			if (index == -1)
			{
				// only first level
				return incomingColor;
			}
			else
			{
				// more than one level
				return incomingColor.substring(0, index);
			}
		}
	}
}
