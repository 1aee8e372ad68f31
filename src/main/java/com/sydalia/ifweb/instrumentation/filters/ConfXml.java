/*
 * Loads the instrumentation filter settings from an XML file into fields inherited from ConfBase,
 * and writes the current settings back out as XML. readXml parses the file and checks the root
 * element, then fillSettings walks each top-level child and hands it to a setter or a per-section
 * helper that validates that section's children and replaces the matching field. Boolean and
 * integer values that fail to parse keep the field's current value. A malformed list section
 * throws ConfigurationException and stops the read, and fields set before it stay set.
 * createAndPrintXml builds an XMLNode tree from the same fields and prints it to a Writer.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class ConfXml extends ConfBase {


	public ConfXml() {
		super();

	}

	/**
	 * This exception is thrown whenever the configuration is invalid or is
	 * missing required values.
	 */
	static public class ConfigurationException extends Exception {

		private static final long serialVersionUID = 1L;

		public ConfigurationException(String error) {
			super(error);
		}
	}

	/**
	 * Children are applied in document order, so a tag that appears twice ends with the later
	 * value. Any failure from XMLNode.parseXML propagates unchanged to the caller.
	 */
	@Override
	public void readXml(String confFileName) throws Exception {
		m_log.config("Reading settings from " + confFileName);
		XMLNode root = XMLNode.parseXML(confFileName);
		String rootText = root.getName();
		// The root name is matched case-sensitively, while fillSettings matches child tags
		// case-insensitively.
		if (!"dynamic-inst".equals(rootText))
			throw new ConfigurationException("Unrecognized root element '"
					+ rootText + "', root element must be '" + "dynamic-inst" + "'");
		fillSettings(root);

		// The level is checked first so that toString() is only built when CONFIG output will be
		// logged.
		if (m_log.isLoggable(Level.CONFIG))
			m_log.config("The following settings have been read:"
					+ Constants.NEW_LINE_STR + toString());
	}

	@SuppressWarnings({ "unused", "rawtypes" })
	private void fillAllowedIps(XMLNode root) {
	}

	/**
	 * Only sampling-interval is recognised here, and it is matched case-sensitively with equals;
	 * other children are skipped without a warning. A non-numeric value keeps the previous
	 * interval.
	 */
	@SuppressWarnings("unchecked")
	private void fillWebGardenSettings(XMLNode webgardenElem) {
		XMLNode currNode;
		String qName;
		Iterator iterator = webgardenElem.getChildren().iterator();
		while (iterator.hasNext()) {
			currNode = (XMLNode) iterator.next();
			qName = currNode.getName();
			if (qName.equals("sampling-interval"))
				m_webgardenSamplingInterval = getInt(currNode,
						m_webgardenSamplingInterval);
		}
	}

	/**
	 * Returns defValue whenever Utils.isValidBool rejects the text; otherwise the result is true
	 * only for "true" in any letter case. Callers pass the field itself as defValue, so bad input
	 * leaves the setting unchanged.
	 */
	private static boolean getBool(XMLNode node, boolean defValue) {
		String text = node.text;
		if (!Utils.isValidBool(text))
			return defValue;

		return "true".equalsIgnoreCase(text);

	}

	/**
	 * Integer.parseInt does no trimming, so " 5" falls back to defValue. The same happens for null
	 * text and for out-of-range values such as "3000000000", since each of these throws
	 * NumberFormatException.
	 */
	private static int getInt(XMLNode node, int defValue) {
		String text = node.text;
		int res = defValue;
		try {
			res = Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			res = defValue;
		}

		return res;
	}

	/**
	 * Each child is tested against the tag names in turn; the first match handles it and moves on
	 * with continue. Unrecognised tags are ignored without a log entry. Helpers that throw
	 * ConfigurationException abort the loop, so later sections are never read.
	 */
	@SuppressWarnings("unchecked")
	private void fillSettings(XMLNode root) throws Exception {
		XMLNode child;
		String qName;

		Iterator iterator = root.getChildren().iterator();
		while (iterator.hasNext()) {
			child = (XMLNode) iterator.next();
			qName = child.tagName;

			if (qName.equalsIgnoreCase("private-log")) {
				m_privateLog = getBool(child, m_privateLog);
				// A true value raises the logger to Level.ALL. A false value leaves the logger
				// level as it was.
				if (m_privateLog)
					m_log.setLevel(Level.ALL);

				continue;
			}
			if (qName.equalsIgnoreCase("stdout-log")) {
				m_stdoutLog = getBool(child, m_stdoutLog);
				continue;
			}
			if (qName.equalsIgnoreCase("enable")) {
				m_enableFilter = getBool(child, m_enableFilter);
				continue;
			}
			if (qName.equalsIgnoreCase("js-instrumentation")) {
				m_enableJsInstrumentation = getBool(child,
						m_enableJsInstrumentation);
				continue;
			}
			if (qName.equalsIgnoreCase("handle-js")) {
				m_handleJsFiles = getBool(child, m_handleJsFiles);
				continue;
			}
			if (qName.equalsIgnoreCase("strict-servlet-api")) {
				m_strictServletApi = getBool(child, m_strictServletApi);
				continue;
			}
			if (qName.equalsIgnoreCase("inst-no-content-type")) {
				m_instNoContentType = getBool(child, m_instNoContentType);
				continue;
			}
			// These string settings take the element text as is, with no trimming or validation.
			if (qName.equalsIgnoreCase("js-mime-type")) {
				m_jsMimeType = child.text;
				continue;
			}

			if (qName.equalsIgnoreCase("prolog-string")) {
				m_prologStr = child.text;
				continue;
			}
			if (qName.equalsIgnoreCase("instance-id")) {
				m_instanceId = child.text;
				continue;
			}
			if (qName.equalsIgnoreCase("max-parsing-bytes")) {
				m_maxParsingBytes = getInt(child, m_maxParsingBytes);
				continue;
			}

			if (qName.equalsIgnoreCase("accumulate-on-parsing")) {
				m_accumulateOnParsing = getBool(child, m_accumulateOnParsing);
				continue;
			}

			// This setting is stored as raw text rather than parsed with getBool.
			if (qName.equalsIgnoreCase("accumulate-on-parsing-ignore-flush")) {
				m_accumulateOnParsingIgnoreFlush = child.text;
				continue;
			}

			if (qName.equalsIgnoreCase("webgarden")) {
				fillWebGardenSettings(child);
				continue;
			}
			if (qName.equalsIgnoreCase("authorized-ips")) {
				fillAuthorizedIps(child);
				continue;
			}
			if (qName.equalsIgnoreCase("include-char-encoding")) {
				fillIncludeEncoding(child);
				continue;
			}
			if (qName.equalsIgnoreCase("url-exclude")) {
				fillExcludeUrl(child);
				continue;
			}

			if (qName.equalsIgnoreCase("url-include")) {
				fillIncludeUrl(child);
				continue;
			}
			if (qName.equalsIgnoreCase("include-ip")) {
				fillIncludeIP(child);
				continue;
			}
			if (qName.equalsIgnoreCase("req-header-exclude")) {
				fillExcludeRequestHeader(child);
				continue;
			}
			if (qName.equalsIgnoreCase("user-agents")) {
				fillUserAgents(child);
				continue;
			}
			if (qName.equalsIgnoreCase("user-agents")) {
				fillAllowedIps(child);
				continue;
			}
			if (qName.equalsIgnoreCase("url-ignore-content-type")) {
				fillIgnoreContentTypeUrl(child);
				continue;
			}

		}

	}

	@SuppressWarnings("rawtypes")
	private void fillAuthorizedIps(XMLNode elem) throws ConfigurationException {
		XMLNode urlElem;
		String ipStr;
		List encList = elem.getChildren();
		long authIp;

		// 127 << 24 is 2130706432, and OR-ing in 1 gives 2130706433. That fits in a positive int
		// and is then widened to long.
		final long localhost = 127 << 24 | 1;

		long[] authIps = new long[encList.size() + 1];
		authIps[0] = localhost;
		int count = 1;

		Iterator iter = encList.iterator();
		while (iter.hasNext()) {
			urlElem = (XMLNode) iter.next();
			ipStr = urlElem.getText();
			// Children without text are skipped silently, not logged as invalid.
			if (ipStr == null)
				continue;

			try {
				// Any exception from the conversion is caught below, so one bad address does not
				// abort the section.
				authIp = Utils.convertIPStrToLong(ipStr.trim());
				// we don't want to insert localhost twice
				if (authIp != localhost)
					authIps[count++] = authIp;
			} catch (Exception ex) {
				m_log.warning("Ignoring invalid authorized ip setting - '"
						+ urlElem.getName() + "': " + ipStr);
			}
		}

		m_authorizedIps = new long[count];
		System.arraycopy(authIps, 0, m_authorizedIps, 0, count);

	}

	/**
	 * Every child must be a char-enc element with non-blank text, or the read aborts. Encodings
	 * that InstanceStartSettings.isCharEncInDefault reports are dropped. The rest are trimmed and
	 * upper-cased, so " utf-8 " becomes "UTF-8". Duplicates are not removed. If nothing remains,
	 * m_includeEncoding keeps its previous value.
	 */
	@SuppressWarnings("rawtypes")
	private void fillIncludeEncoding(XMLNode elem) throws ConfigurationException {
		XMLNode urlElem;
		String enc, encToAdd;
		List encList = elem.getChildren();
		ArrayList includeEnc = new ArrayList(encList.size());
		Iterator iter = encList.iterator();
		while (iter.hasNext()) {
			urlElem = (XMLNode) iter.next();
			if (!"char-enc".equalsIgnoreCase(urlElem.getName()))
				throw new ConfigurationException(
						"Unrecognized element in "
								+ Utils.getStrAsNode("include-char-encoding")
								+ ": " + urlElem.getName());

			enc = urlElem.getText();
			if (enc == null || "".equals(enc.trim()))
				throw new ConfigurationException("Empty "
						+ Utils.getStrAsNode("char-enc") + " pattern");

			encToAdd = enc.trim();
			if (!InstanceStartSettings.isCharEncInDefault(encToAdd))
				includeEnc.add(encToAdd.toUpperCase());
		}

		int size = includeEnc.size();

		if (size > 0) {
			m_includeEncoding = new String[size];
			includeEnc.toArray(m_includeEncoding);
		}

	}

	/**
	 * Every child must be a suffix element with non-blank text. Trimmed values that are in
	 * DEFAULT_EXTENSION_EXCLUDE or were already collected are skipped. Letter case is kept, so
	 * ".GIF" and ".gif" both stay. An empty section returns early and leaves m_excludeURLs
	 * unchanged, as does a section whose values are all defaults.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void fillExcludeUrl(XMLNode elem) throws ConfigurationException {
		XMLNode urlElem;
		String url, urlToAdd;

		List urlsList = elem.getChildren();

		int listSize = urlsList.size();
		if (listSize == 0)
			return;
		ArrayList excludeUrls = new ArrayList(listSize);

		Iterator iter = urlsList.iterator();
		while (iter.hasNext()) {
			urlElem = (XMLNode) iter.next();
			if (!"suffix".equalsIgnoreCase(urlElem.getName()))
				throw new ConfigurationException(
						"Unrecognized element in "
								+ Utils.getStrAsNode("url-exclude") + ": "
								+ urlElem.getName());
			url = urlElem.getText();
			if (url == null || "".equals(url.trim()))
				throw new ConfigurationException("Empty " + "url-exclude"
						+ " pattern");

			urlToAdd = url.trim();
			// Duplicates are detected with ArrayList.contains, which costs a linear scan per entry
			// and is fine for short lists.
			if (!Utils.doesStringArrayContainsStr(urlToAdd,
					DEFAULT_EXTENSION_EXCLUDE)
					&& !(excludeUrls.contains(urlToAdd)))
				excludeUrls.add(urlToAdd);

		}

		int size = excludeUrls.size();
		if (size > 0) {
			m_excludeURLs = new String[size];
			excludeUrls.toArray(m_excludeURLs);
		}
	}

	/**
	 * Splits prefix and suffix children into two de-duplicated lists, trimmed but with case
	 * preserved. This differs from fillPrefixSuffixLists, which lower-cases. Each target array is
	 * replaced only when its own list is non-empty. A section with only suffix entries therefore
	 * leaves any earlier m_includeURLsPrefix in place.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void fillIncludeUrl(XMLNode elem) throws ConfigurationException {
		XMLNode urlElem;
		String url;
		boolean prefix, suffix;

		List urlsList = elem.getChildren();
		int listSize = urlsList.size();
		if (listSize == 0)
			return;
		ArrayList includePrefix = new ArrayList(listSize);
		ArrayList includeSuffix = new ArrayList(listSize);

		Iterator iter = urlsList.iterator();
		while (iter.hasNext()) {
			urlElem = (XMLNode) iter.next();
			prefix = "prefix".equalsIgnoreCase(urlElem.getName());
			suffix = "suffix".equalsIgnoreCase(urlElem.getName());
			if (!prefix && !suffix)
				throw new ConfigurationException("Unrecognized element in "
						+ Utils.getStrAsNode("url-include") + ": "
						+ urlElem.getName());
			url = urlElem.getText();
			if (url == null || "".equals(url.trim()))
				throw new ConfigurationException("Empty " + "url-include"
						+ " pattern");
			url = url.trim();

			if (prefix) {
				if (!includePrefix.contains(url))
					includePrefix.add(url);
			} else
			// suffix
			{
				if (!includeSuffix.contains(url))
					includeSuffix.add(url);

			}
		}

		int size = includePrefix.size();
		if (size > 0) {
			m_includeURLsPrefix = new String[size];
			includePrefix.toArray(m_includeURLsPrefix);
		}

		size = includeSuffix.size();
		if (size > 0) {
			m_includeURLsSuffix = new String[size];
			includeSuffix.toArray(m_includeURLsSuffix);
		}
	}

	/**
	 * Shared validator that appends into the caller's lists. Each child must be prefix or suffix
	 * with non-blank text, and nodeStr names the section in error messages. Values are trimmed and
	 * lower-cased before de-duplication, so "/Img" and "/img " collapse into the single entry
	 * "/img".
	 */
	@SuppressWarnings({ "rawtypes" })
	private static void fillPrefixSuffixLists(List urlsList, String nodeStr,
			ArrayList includePrefix, ArrayList includeSuffix)
			throws ConfigurationException {
		XMLNode urlElem;
		String url;
		boolean prefix, suffix;

		Iterator iter = urlsList.iterator();
		while (iter.hasNext()) {
			urlElem = (XMLNode) iter.next();
			prefix = "prefix".equalsIgnoreCase(urlElem.getName());
			suffix = "suffix".equalsIgnoreCase(urlElem.getName());
			if (!prefix && !suffix)
				throw new ConfigurationException("Unrecognized element in "
						+ Utils.getStrAsNode(nodeStr) + ": "
						+ urlElem.getName());
			url = urlElem.getText();
			if (url == null || "".equals(url.trim()))
				throw new ConfigurationException("Empty " + nodeStr
						+ " pattern");
			url = url.trim().toLowerCase();

			if (prefix) {
				if (!includePrefix.contains(url))
					includePrefix.add(url);
			} else
			// suffix
			{
				if (!includeSuffix.contains(url))
					includeSuffix.add(url);

			}
		}

	}

	/**
	 * A null child list returns without touching the fields. Otherwise the lists are sized to the
	 * child count, filled through fillPrefixSuffixLists, and each array is replaced only if its
	 * list is non-empty.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void fillIgnoreContentTypeUrl(XMLNode elem)
			throws ConfigurationException {

		List urlsList = elem.getChildren();
		if (urlsList == null)
			return;

		int listSize = urlsList.size();

		ArrayList includePrefix = new ArrayList(listSize);
		ArrayList includeSuffix = new ArrayList(listSize);

		fillPrefixSuffixLists(urlsList, "url-ignore-content-type", includePrefix,
				includeSuffix);

		int size = includePrefix.size();
		if (size > 0) {
			m_ignoreContentTypeURLsPrefix = new String[size];
			includePrefix.toArray(m_ignoreContentTypeURLsPrefix);
		}

		size = includeSuffix.size();
		if (size > 0) {
			m_ignoreContentTypeURLsSuffix = new String[size];
			includeSuffix.toArray(m_ignoreContentTypeURLsSuffix);

		}

	}

	/**
	 * m_includeIPs is replaced on every call, with one slot per child. An empty section therefore
	 * yields an empty array rather than keeping the old ranges. Each child must be a range element
	 * with both from and to attributes, which are passed to IPRange as raw strings.
	 */
	@SuppressWarnings("rawtypes")
	private void fillIncludeIP(XMLNode elem) throws ConfigurationException {
		XMLNode ipElem;

		List ipList = elem.getChildren();
		m_includeIPs = new IPRange[ipList.size()];
		int i = 0;

		Iterator iter = ipList.iterator();
		while (iter.hasNext()) {
			ipElem = (XMLNode) iter.next();
			if (!"range".equalsIgnoreCase(ipElem.getName()))
				throw new ConfigurationException("Unrecognized element in "
						+ Utils.getStrAsNode("range") + ": "
						+ ipElem.getName());

			String from = ipElem.getAttributeValue("from");
			String to = ipElem.getAttributeValue("to");
			if (from == null || to == null)
				throw new ConfigurationException("Expected to find '"
						+ "from" + "' & '" + "to" + "'" + "attributes, "
						+ "in " + Utils.getStrAsNode("range"));

			m_includeIPs[i++] = new IPRange(from, to);

		}
	}

	/**
	 * Every child must be a header element with both name and value attributes. The collected
	 * items are sorted with HeaderItem's natural ordering before being stored. An empty section
	 * leaves m_excludeRequestHeaders unchanged.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void fillExcludeRequestHeader(XMLNode elem)
			throws ConfigurationException {
		XMLNode headerElem;

		List headersList, xmlHeadersList;
		xmlHeadersList = elem.getChildren();
		headersList = new LinkedList();

		Iterator iter = xmlHeadersList.iterator();
		while (iter.hasNext()) {
			headerElem = (XMLNode) iter.next();
			if (!"header".equalsIgnoreCase(headerElem.getName()))
				throw new ConfigurationException("Unrecognized element in "
						+ Utils.getStrAsNode("req-header-exclude") + ": "
						+ headerElem.getName());

			String name = headerElem.getAttributeValue("name");
			String val = headerElem.getAttributeValue("value");
			if (name == null || val == null)
				throw new ConfigurationException("Expected to find '"
						+ "name" + "' & '" + "value" + "'"
						+ "attributes, " + "in " + Utils.getStrAsNode("header"));

			headersList.add(new HeaderItem(name, val));
		}

		int size = headersList.size();
		if (size > 0) {
			Collections.sort(headersList);
			m_excludeRequestHeaders = new HeaderItem[size];
			headersList.toArray(m_excludeRequestHeaders);
		}

	}

	/**
	 * Each child must be a user-agent element with a name attribute and accumulation, enable,
	 * parsing and second-script children. instrument-at-tag defaults to "html" and
	 * instrument-at-tag-position defaults to "after". Because a wrong child tag throws, a
	 * completed loop has filled every slot, so i ends equal to the array length.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void fillUserAgents(XMLNode elem) throws ConfigurationException,
			IOException {
		XMLNode userAgentElem, currNode;
		List userAgentsList;
		String qName;
		userAgentsList = elem.getChildren();
		m_userAgentConf = new RequestSettings[userAgentsList.size()];
		int i = 0;

		Iterator iter = userAgentsList.iterator();
		while (iter.hasNext()) {
			userAgentElem = (XMLNode) iter.next();
			if (!"user-agent".equalsIgnoreCase(userAgentElem.getName()))
				throw new ConfigurationException("Unrecognized element in "
						+ Utils.getStrAsNode("user-agents") + ": "
						+ userAgentElem.getName());

			String userAgentName = userAgentElem.getAttributeValue("name");
			if (userAgentName == null)
				throw new ConfigurationException("Expected to find '"
						+ "name" + "' attribute, " + "in "
						+ Utils.getStrAsNode("user-agent"));

			XMLNode instrumentAtTagPositionElem = null, instrumentAtTagElem = null;
			XMLNode secondScriptElem = null, parsingElem = null, enableElem = null, accElem = null;

			@SuppressWarnings("unchecked")
			Iterator iterator = userAgentElem.getChildren().iterator();
			// Unknown children are ignored. If a tag repeats, the last occurrence wins because
			// each match overwrites the local reference.
			while (iterator.hasNext()) {
				currNode = (XMLNode) iterator.next();
				qName = currNode.getName();
				if (qName.equalsIgnoreCase("accumulation")) {
					accElem = currNode;
					continue;
				}
				if (qName.equalsIgnoreCase("enable")) {
					enableElem = currNode;
					continue;
				}
				if (qName.equalsIgnoreCase("parsing")) {
					parsingElem = currNode;
					continue;
				}
				if (qName.equalsIgnoreCase("second-script")) {
					secondScriptElem = currNode;
					continue;
				}
				if (qName.equalsIgnoreCase("instrument-at-tag")) {
					instrumentAtTagElem = currNode;
					continue;
				}
				if (qName.equalsIgnoreCase("instrument-at-tag-position")) {
					instrumentAtTagPositionElem = currNode;
					continue;
				}
			}
			if (accElem == null || enableElem == null || parsingElem == null
					|| secondScriptElem == null)
				throw new ConfigurationException(new StringBuffer(
						"Expected to find these tags under ").append("&lt;")
						.append("user-agent").append(" ").append("name")
						.append("=").append(userAgentName).append("&gt;")
						.append(" : ")
						.append(Utils.getStrAsNode("accumulation"))
						.append(", ").append(Utils.getStrAsNode("enable"))
						.append(", ").append(Utils.getStrAsNode("parsing"))
						.append(", ")
						.append(Utils.getStrAsNode("second-script"))
						.toString());

			String accStr = accElem.getText(), enableStr = enableElem.getText();
			String parsingStr = parsingElem.getText(), secondScriptStr = secondScriptElem
					.getText();
			String instrumentAtTagStr = instrumentAtTagElem == null ? "html"
					: instrumentAtTagElem.getText(), instrumentAtTagPositionStr = instrumentAtTagPositionElem == null ? "after"
					: instrumentAtTagPositionElem.getText();

			// accumulation also accepts the literal "default" besides a valid boolean, and
			// accStrToInt then converts the string to a mode number.
			if (!Utils.isValidBool(accStr)
					&& (!accStr.equalsIgnoreCase("default")))
				throw new ConfigurationException("Illegal value in "
						+ Utils.getStrAsNode("accumulation"));

			if (!Utils.isValidBool(enableStr))
				throw new ConfigurationException("Illegal value in "
						+ Utils.getStrAsNode("enable"));

			if (!Utils.isValidBool(parsingStr))
				throw new ConfigurationException("Illegal value in "
						+ Utils.getStrAsNode("parsing"));

			if (!Utils.isValidBool(secondScriptStr))
				throw new ConfigurationException("Illegal value in "
						+ Utils.getStrAsNode("second-script"));

			// done validating:
			int acc = accStrToInt(accStr);
			boolean enable = enableStr.equalsIgnoreCase("true");
			boolean parsing = parsingStr.equalsIgnoreCase("true");
			boolean secondScript = secondScriptStr.equalsIgnoreCase("true");
			// Any position text other than "after", in any case, gives false. "AFTER" gives true
			// and "before" gives false.
			boolean instrumentAfterTag = instrumentAtTagPositionStr
					.equalsIgnoreCase("after");

			// This flag is only ever raised here, so one agent with second-script true is enough
			// to set it for the whole configuration.
			if (secondScript)
				m_secondScriptExpected = true;

			m_userAgentConf[i++] = new RequestSettings(userAgentName, acc,
					enable, parsing, secondScript, instrumentAtTagStr,
					instrumentAfterTag);

		}

		// Requires at least one agent and that the last one is named "default" in any case. Agents
		// "msie", "default" pass; "default", "msie" or an empty section throw.
		if ((i == 0)
				|| (!(m_userAgentConf[i - 1].m_name.equalsIgnoreCase("default"))))
			throw new ConfigurationException(
					"The last user agent listed in configuration file must be named 'default'");

	}

	/**
	 * Emits scalar settings first, then webgarden and user-agents, then the optional list sections
	 * only when their arrays are non-null and non-empty. m_userAgentConf is read without a null
	 * check, so it must be set before this call.
	 */
	@Override
	public void createAndPrintXml(Writer sw) {

		final XMLNode root = new XMLNode("dynamic-inst");

		addElemToElem("enable", String.valueOf(m_enableFilter), root);
		addElemToElem("handle-js", String.valueOf(m_handleJsFiles),
				root);
		addElemToElem("js-mime-type", m_jsMimeType, root);
		addElemToElem("prolog-string", m_prologStr, root);
		addElemToElem("instance-id", m_instanceId, root);
		addElemToElem("strict-servlet-api", String.valueOf(m_strictServletApi), root);
		addElemToElem("inst-no-content-type",
				String.valueOf(m_instNoContentType), root);
		addElemToElem("private-log", String.valueOf(m_privateLog), root);
		addElemToElem("stdout-log", String.valueOf(m_stdoutLog), root);
		addElemToElem("max-parsing-bytes",
				String.valueOf(m_maxParsingBytes), root);

		addElemToElem("accumulate-on-parsing",
				String.valueOf(m_accumulateOnParsing), root);
		addElemToElem("accumulate-on-parsing-ignore-flush",
				m_accumulateOnParsingIgnoreFlush, root);

		final XMLNode webGardenElem = new XMLNode("webgarden");
		addElemToElem("sampling-interval",
				String.valueOf(m_webgardenSamplingInterval), webGardenElem);
		root.addChild(webGardenElem);

		XMLNode userAgents = new XMLNode("user-agents");

		RequestSettings userAgentSettings;
		for (int i = 0; i < m_userAgentConf.length; i++) {
			userAgentSettings = m_userAgentConf[i];
			XMLNode userAgent = new XMLNode("user-agent");
			userAgent.setAttribute("name", userAgentSettings.m_name);

			// Utils.accIntToStr turns the numeric accumulation mode back into its text form,
			// mirroring accStrToInt on the read side.
			XMLNode acc = new XMLNode("accumulation")
					.setText(Utils
							.accIntToStr(userAgentSettings.m_accumulationMode));
			XMLNode parsing = new XMLNode("parsing")
					.setText(String.valueOf(userAgentSettings.m_useParsing));
			XMLNode secondScript = new XMLNode("second-script")
					.setText(String
							.valueOf(userAgentSettings.m_insertSecondScript));
			XMLNode enable = new XMLNode("enable").setText(String
					.valueOf(userAgentSettings.m_enableFilter));

			userAgent.addChild(acc);
			userAgent.addChild(parsing);
			userAgent.addChild(secondScript);
			userAgent.addChild(enable);

			userAgents.addChild(userAgent);
		}

		root.addChild(userAgents);

		if (m_includeIPs != null && m_includeIPs.length > 0) {
			XMLNode incIP = new XMLNode("include-ip");
			for (int i = 0; i < m_includeIPs.length; i++) {
				XMLNode range = new XMLNode("range");
				range.setAttribute("from", m_includeIPs[i].getFrom());
				range.setAttribute("to", m_includeIPs[i].getTo());

				incIP.addChild(range);
			}
			root.addChild(incIP);
		}

		if (m_excludeURLs != null && m_excludeURLs.length > 0) {
			XMLNode excIP = new XMLNode("url-exclude");
			for (int i = 0; i < m_excludeURLs.length; i++) {
				XMLNode suffix = new XMLNode("suffix");
				suffix.setText(m_excludeURLs[i]);
				excIP.addChild(suffix);
			}
			root.addChild(excIP);
		}

		// Suffix and prefix entries share one url-include element, with suffixes emitted first.
		// The element is attached only if either array has entries.
		XMLNode includeUrl = null;

		if (m_includeURLsSuffix != null && m_includeURLsSuffix.length > 0) {
			includeUrl = new XMLNode("url-include");
			for (int i = 0; i < m_includeURLsSuffix.length; i++) {
				XMLNode suffix = new XMLNode("suffix");
				suffix.setText(m_includeURLsSuffix[i]);
				includeUrl.addChild(suffix);
			}
		}

		if (m_includeURLsPrefix != null && m_includeURLsPrefix.length > 0) {
			if (includeUrl == null)
				includeUrl = new XMLNode("url-include");

			for (int i = 0; i < m_includeURLsPrefix.length; i++) {
				XMLNode prefix = new XMLNode("prefix");
				prefix.setText(m_includeURLsPrefix[i]);
				includeUrl.addChild(prefix);
			}
		}
		if (includeUrl != null)
			root.addChild(includeUrl);

		if (m_excludeRequestHeaders != null
				&& m_excludeRequestHeaders.length > 0) {
			XMLNode excludeHeader = new XMLNode("req-header-exclude");
			for (int i = 0; i < m_excludeRequestHeaders.length; i++) {
				XMLNode header = new XMLNode("header");
				header.setAttribute("name",
						m_excludeRequestHeaders[i].m_header);
				header.setAttribute("value",
						m_excludeRequestHeaders[i].m_value);

				excludeHeader.addChild(header);
			}
			root.addChild(excludeHeader);
		}

		if (m_authorizedIps != null && m_authorizedIps.length > 0) {
			XMLNode excludeHeader = new XMLNode("authorized-ips");
			for (int i = 0; i < m_authorizedIps.length; i++) {
				// Entries are written as ip_1, ip_2, and so on, with localhost as ip_1.
				// fillAuthorizedIps reads only the text and ignores child names, so this output
				// can be read back.
				XMLNode authIp = new XMLNode("ip_" + (i + 1));
				authIp.setText(Utils.convertIPLongToString(m_authorizedIps[i]));

				excludeHeader.addChild(authIp);
			}
			root.addChild(excludeHeader);
		}

		// Throwable is caught and logged only at FINE, so the caller gets no signal that writing
		// failed.
		try {
			XMLNode.printXML(root, sw);

		} catch (Throwable ex) {
			if (m_log.isLoggable(Level.FINE))
				m_log.log(Level.FINE, "Error writing xml doc.", ex);
		}

	}

	/**
	 * Creates one element holding elemVal as its text and attaches it to destElem through
	 * addChild.
	 */
	private static void addElemToElem(String elemName, String elemVal,
			XMLNode destElem) {
		XMLNode elem = new XMLNode(elemName);
		elem.setText(elemVal);
		destElem.addChild(elem);
	}

}
