/*
 * Turns a custom-portlet XML description into a "portlet" SDK element, doing all of the work in
 * the constructor. The constructor adds a minimum summary level, a request adapter-param, fields,
 * renderers, a single group and an environment element, in that order. The result is read back
 * through getSDK, toString and getEnvId. Whether a "graph" child exists decides every later
 * branch: graphs build fields from the x-axis and the left and right y-axis columns, while tables
 * flatten columns and column groups. The request part is serialized to text, its from, to and
 * summary-level values are replaced with "!~name!~" placeholders, and the text is wrapped in one
 * of two templates chosen by productCode.
 */
package com.sydalia.portal.portlets.portletGenerator;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.FormatTypes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Creates SDK from Custom-Portlet.xml
 * 
 * 
 */

public class SDKBuilder {

	/**
	 * Within this class it logs only debug messages for table columns that are left out.
	 */
	protected static final Logger m_loggerSDKBuilder = Logger.getLogger(SDKBuilder.class.getName());

	/**
	 * Template used for products other than TM and AM. createRequest fills only !~code!~ and, when
	 * the request has a product attribute, !~product!~, so the other placeholders stay in the
	 * output text. The root tag is left open, and the appended request text supplies its closing
	 * tag.
	 */
	private final String requestProxyWrapper = "<root name=\"GUI\" product=\"IN\" code=\"in-proxy-routing\" timeout=\"1200\"> \n\t<system id=\"!~proxyId!~\" /> \n <original-message-code routing=\"!~product!~\">!~code!~</original-message-code>\n"
			+
			"<login-user-id>!~loginUserId!~</login-user-id>\n<user id=\"!~loginUserId!~\"/>\n";

	/**
	 * Template for the TM and AM products. Its routing is fixed to IN and it has no !~product!~ or
	 * !~proxyId!~ placeholder.
	 */
	private final String requestMainWrapper = "<root name=\"GUI\" product=\"IN\" code=\"in-main-routing\" timeout=\"300\">\n<original-message-code routing=\"IN\">!~code!~</original-message-code>\n"
			+
			"<user id=\"!~loginUserId!~\" />\n<login-user-id>!~loginUserId!~</login-user-id>\n";

	Element newPortlet = null;
	String envId;
	/**
	 * Must be read before createRequest runs, because that method picks the template from it.
	 */
	String productCode;

	/**
	 * The order of the addContent calls is the order of the children in the output. The throws
	 * clause covers an unsupported graph type and an unknown y-axis format from createFields.
	 * createRequest also changes the caller's element when it adds a request id.
	 */
	public SDKBuilder(Element customPortletXml) throws Exception {
		newPortlet = new Element("portlet");
		productCode = customPortletXml.getAttributeValue("productCode");
		addSummeryLevel(customPortletXml);
		newPortlet.addContent(createRequest(customPortletXml));

		newPortlet.addContent(createFields(customPortletXml));
		newPortlet.addContent(createRenderers(customPortletXml));
		newPortlet.addContent(createGroups(customPortletXml));
		newPortlet.addContent(createEnv(customPortletXml));
	}

	private void addSummeryLevel(Element customPortletXml) {
		String summerLevel = customPortletXml.getAttributeValue("minSummaryLevel");
		// A missing or empty minSummaryLevel becomes "T".
		if (summerLevel == null || "".equals(summerLevel)) {
			summerLevel = "T";
		}
		newPortlet.setAttribute(new Attribute("minSummaryLevel", summerLevel));

	}

	public String getEnvId() {
		return envId;
	}

	private Element createEnv(Element customPortletXml) {
		Element env = new Element("envName");
		// A dataSource child is required. This local shadows the field, which is set on the next
		// line but one.
		String envId = customPortletXml.getChild("dataSource").getAttributeValue("envId");
		env.setAttribute(new Attribute("envId", envId));
		this.envId = envId;
		return env;
	}

	private Element createGroups(Element customPortletXml) {
		Element groups = new Element("groups");
		Element group = new Element("group");
		// "Group1" matches the chart-group value put on every y-axis and table field, so all
		// fields land in this one group.
		group.setAttribute(new Attribute("chart-group", "Group1"));

		if (isGarph(customPortletXml)) {
			if (customPortletXml.getChild("graph").getAttributeValue("display-caption") != null) {
				group.setAttribute(new Attribute("caption", customPortletXml.getChild("graph").getAttributeValue("display-caption")));
			} else {
				group.setAttribute(new Attribute("caption", ""));
			}
		} else {
			group.setAttribute(new Attribute("caption", "Table"));
		}

		groups.addContent(group);
		return groups;
	}

	/**
	 * Builds the list of views, where graph views come first, "table" is always last and the first
	 * entry becomes the default. For example, a graphLine portlet gives line (default), stack,
	 * hStack, table, while a table portlet gives only table.
	 */
	private Element createRenderers(Element customPortletXml) {
		Element renderers = new Element("renderers");
		renderers.setAttribute((new Attribute("id", "_view")));
		renderers.setAttribute((new Attribute("key-visible", "view")));
		Element rows = new Element("rows");

		List<String> viewList = new ArrayList<String>();
		if (isGarph(customPortletXml)) {
			setGraphView(customPortletXml, viewList);
		}

		viewList.add("table");

		addViews(viewList, rows);
		renderers.addContent(rows);
		return renderers;
	}

	private void addViews(List<String> views, Element rows) {
		boolean setDefualt = true;
		for (String viewName : views) {
			Element row = new Element("row");
			Element view = new Element("view");
			view.addContent(new CDATA(viewName));
			if (setDefualt) {
				view.setAttribute(new Attribute("is-default", "true"));
			}
			row.addContent(view);
			rows.addContent(row);
			setDefualt = false;
		}

	}

	private Element createFields(Element customPortletXml) throws Exception {
		if (isGarph(customPortletXml)) {
			return createFieldsGraph(customPortletXml);
		}
		return createFieldsTable(customPortletXml);

	}

	/**
	 * The type is checked before anything is built, so an unsupported type produces no partial
	 * fields. A graph needs x-axis, columns and column children.
	 */
	private Element createFieldsGraph(Element customPortletXml) throws Exception {
		String chartType = customPortletXml.getChild("graph").getAttributeValue("type");
		if (!checkSuppotGraphType(chartType)) {
			throw new GraphTypeNotSupport();
		}
		Element fields = new Element("fields");
		// getChild returns only the first column, so any further x-axis columns are ignored.
		Element customColumnX = ((Element) customPortletXml.getChild("graph").getChild("x-axis").getChild("columns").clone()).getChild("column");

		Element field = new Element("field");
		field.setAttribute(new Attribute("id", customColumnX.getAttributeValue("key")));
		field.setAttribute(new Attribute("color", ""));
		String displayCaptionX = customColumnX.getAttributeValue("display-caption");
		// With overtime="true" the x field is forced to a date format and the caption "Date and
		// Time", which is 13 characters and gives a width of 104. Otherwise the column's own
		// format and caption are used, and a missing caption becomes "".
		if (customPortletXml.getChild("graph").getAttribute("overtime") != null && customPortletXml.getChild("graph").getAttributeValue("overtime").equals("true")) {
			field.setAttribute(new Attribute("format", "date"));
			field.setAttribute(new Attribute("formatUnit", FormatTypes.getUnitForFormat("date")));
			displayCaptionX = "Date and Time";
		} else {
			field.setAttribute(new Attribute("format", customColumnX.getAttributeValue("format")));
			field.setAttribute(new Attribute("formatUnit", FormatTypes.getUnitForFormat(customColumnX.getAttributeValue("format"))));
			if (displayCaptionX == null) {
				displayCaptionX = "";
			}
		}
		field.setAttribute(new Attribute("caption", displayCaptionX));
		field.setAttribute(new Attribute("is-x-axis", "true"));
		// The width is the caption length times 8, clamped by checkMaxMinFieldWidth. An empty
		// caption gives 0 and is raised to 50.
		field.setAttribute(new Attribute("width", checkMaxMinFieldWidth(String.valueOf(displayCaptionX.length() * 8))));
		fields.addContent(field);

		// The left axis goes first, so left-axis fields follow the x field and come before
		// right-axis fields.
		createFieldsForAxis(customPortletXml, false, fields, chartType);
		/**
		 * for graphDotsOverBarVerSetsStack graph - we nned to take the instructions for the right-y-axis from the same
		 * place we took it for the left-y-axis
		 */
		if (!I3GraphTypes.graphDotsOverBarVerSetsStack.equals(chartType)) {
			createFieldsForAxis(customPortletXml, true, fields, chartType);
		}

		// The x field has no is-default, and every added y field has is-default="true". So only
		// when no y field was added does the x field get is-default set to true here.
		checkIfFieldsSelected(fields, false);

		return fields;
	}

	/**
	 * A missing axis element is skipped silently, but an axis that is present must have a columns
	 * child. The axis format defaults to "string" and must be known to FormatTypes, or an
	 * Exception with a localized message is thrown. Each column keeps its own format only when it
	 * is non-empty and known; otherwise it silently falls back to the axis format.
	 */
	private void createFieldsForAxis(Element customPortletXml, boolean isRight, Element fields, String chartType) throws Exception {
		String axisName = "left-y-axis";
		if (isRight) {
			axisName = "right-y-axis";
		}

		if (customPortletXml.getChild("graph").getChild(axisName) == null) {
			return;
		}

		List<Element> customColumnsY = customPortletXml.getChild("graph").getChild(axisName).getChild("columns").getChildren();
		String yAxisFormat = customPortletXml.getChild("graph").getChild(axisName).getAttributeValue("format");
		if (yAxisFormat == null) {
			yAxisFormat = "string";
		}
		if (!FormatTypes.isFormatExist(yAxisFormat)) {
			throw new Exception(Util.getLoggerMessages("maker.error.bad.format", new Object[] { yAxisFormat }));
		}
		Element field = new Element("field");
		for (Element customColumnY : customColumnsY) {
			String key = customColumnY.getAttributeValue("key");
			String sdkColor = getFieldColor(customColumnY);
			String displayCaption = customColumnY.getAttributeValue("display-caption");
			String currentColumnFormat;

			if (customColumnY.getAttributeValue("format") != null && !"".equals(customColumnY.getAttributeValue("format"))) {
				currentColumnFormat = customColumnY.getAttributeValue("format");
				if (!FormatTypes.isFormatExist(currentColumnFormat)) {
					currentColumnFormat = yAxisFormat;
				}
			} else {
				currentColumnFormat = yAxisFormat;
			}

			// The single & evaluates every operand. A column is left out when its key is null or
			// "Dummy", or when it has no display-caption.
			if (key != null & !"Dummy".equals(key) & sdkColor != null & displayCaption != null) {
				String width = checkMaxMinFieldWidth(String.valueOf(displayCaption.length() * 8));
				field = new Element("field");
				field.setAttribute(new Attribute("id", key));
				field.setAttribute(new Attribute("color", sdkColor));
				field.setAttribute(new Attribute("format", currentColumnFormat));
				field.setAttribute(new Attribute("caption", displayCaption));
				field.setAttribute(new Attribute("chart-group", "Group1"));
				field.setAttribute(new Attribute("is-default", "true"));
				field.setAttribute(new Attribute("formatUnit", FormatTypes.getUnitForFormat(currentColumnFormat)));
				field.setAttribute(new Attribute("width", width));

				/**
				 * exclusion for when one chart is connectedDotsOverBar, this is because I took the right y axis from
				 * the left y axis instructions, if we will set the second axis "line" the chart will not show us the
				 * left y axis for that field.
				 */
				if (isRight) {
					field.setAttribute(new Attribute("type", "line"));
				} else if (I3GraphTypes.graphConnectedDotsOverBarVerSetsStack.equals(chartType)) {
					field.setAttribute(new Attribute("type", "column"));
				}
				fields.addContent(field);
			}

		}

	}

	/**
	 * rbgColor, spelled this way, holds a decimal "r,g,b" triple. Each part must parse as an int
	 * from 0 to 255, and fewer than three parts fails. getRGB includes an alpha of 255, so
	 * toHexString gives 8 digits and substring(2) drops the alpha: "73,191,181" gives ff49bfb5,
	 * which becomes "#49BFB5".
	 */
	private String getFieldColor(Element customColumnY) {
		String color = customColumnY.getAttributeValue("rbgColor");
		if (color == null) {
			color = "73,191,181";
		}
		String[] colors = color.split(",");
		Color aColor = new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
		return "#" + Integer.toHexString(aColor.getRGB()).substring(2).toUpperCase();
	}

	/**
	 * A null type matches none of the six constants and is rejected.
	 */
	private boolean checkSuppotGraphType(String type) {
		if (!I3GraphTypes.graphBarVer.equals(type) && !I3GraphTypes.graphBarVerSetsStack.equals(type) && !I3GraphTypes.graphLine.equals(type)
				&& !I3GraphTypes.graphLineSets.equals(type) && !I3GraphTypes.graphConnectedDotsOverBarVerSetsStack.equals(type)
				&& !I3GraphTypes.graphDotsOverBarVerSetsStack.equals(type)) {
			return false;
		}
		return true;

	}

	/**
	 * A "columns" child is required. Members of a column-group are cloned, and each clone gets
	 * prefixCaption taken from that member's own display-caption. It also gets columnGroupFormat:
	 * "stack-graph" maps to "duration-HH:MI:SS.T", a missing format to "string", and anything else
	 * is copied. Any other child is cloned unchanged, and the input is never modified.
	 */
	private Element createFieldsTable(Element customPortletXml) throws Exception {
		// Records the keys already emitted, so addTableFields keeps only the first accepted column
		// for each key.
		HashMap<String, Boolean> keyMap = new HashMap<String, Boolean>();
		Element fields = new Element("fields");
		List<Element> customColumnsAndColumnsGroups = new ArrayList<Element>();
		List<Element> customColumns = (customPortletXml.getChild("columns").getChildren());

		// pull out the columns from the groups
		for (Element customColumn : customColumns) {
			if (customColumn.getName().equals("column-group")) {
				List<Element> customColumnsGroups = (customColumn.getChildren());
				for (Element customColumnGroup : customColumnsGroups) {
					Element temp = (Element) customColumnGroup.clone();
					if (customColumnGroup.getAttributeValue("display-caption") != null) {
						temp.setAttribute(new Attribute("prefixCaption", customColumnGroup.getAttributeValue("display-caption")));
					}
					if (customColumnGroup.getAttributeValue("format") != null) {
						if (customColumnGroup.getAttributeValue("format").equals("stack-graph")) {
							temp.setAttribute(new Attribute("columnGroupFormat", "duration-HH:MI:SS.T"));
						} else {
							temp.setAttribute(new Attribute("columnGroupFormat", customColumnGroup.getAttributeValue("format")));
						}
					} else {
						temp.setAttribute(new Attribute("columnGroupFormat", "string"));
					}
					customColumnsAndColumnsGroups.add(temp);
				}

			} else {
				customColumnsAndColumnsGroups.add((Element) customColumn.clone());
			}

		}

		addTableFields(customColumnsAndColumnsGroups, fields, keyMap);

		return fields;
	}

	/**
	 * A column whose visible is "false" with lockVisibleAttribute "true" is dropped. Visible
	 * "false" alone adds the field with is-default="false", and any other visible value gives
	 * "true". allow-export="false" always drops the column.
	 */
	private void addTableFields(List<Element> customColumns, Element fields, HashMap<String, Boolean> keyMap) {
		Element field = new Element("field");

		for (Element customColumn : customColumns) {
			String isDefault = customColumn.getAttributeValue("visible");
			String lockVisibleAttribute = customColumn.getAttributeValue("lockVisibleAttribute");
			String key = customColumn.getAttributeValue("key");
			/**
			 * Currently we do not support add the same key more then one time
			 */
			Boolean keyExist = keyMap.get(key);
			// HashMap accepts a null key, so a column without a key reaches the acceptance test
			// and is rejected there instead of failing here.
			if (keyExist == null) {
				keyExist = false;
			}

			if (!"false".equals(isDefault)) {
				isDefault = "true";
			} else if ("true".equals(lockVisibleAttribute)) {
				/**
				 * If the visible field = false and the lockVisibleAttribute == true then the column is not shown and
				 * there for should not be added to the portlets fields
				 */
				continue;
			}

			String isAllowExport = customColumn.getAttributeValue("allow-export");
			if ("false".equals(isAllowExport)) {
				continue;
			}

			String displayCaption = customColumn.getAttributeValue("display-caption");
			String prefix = customColumn.getAttributeValue("prefixCaption");
			// A prefix equal to the caption, or one that is blank, is discarded. For example,
			// prefix "Traffic" with caption "In" gives "Traffic - In" and a width of (2+10)*8 =
			// 96.
			if (prefix != null && !"".equals(prefix.trim()) && !prefix.equals(displayCaption)) {
				prefix = prefix + " - ";
			} else {
				prefix = "";
			}
			String format = customColumn.getAttributeValue("format");
			// stack-graph columns take the format recorded from their group. A stack-graph column
			// that was not inside a group has no columnGroupFormat, so its format here is null.
			if (format == null) {
				format = "string";
			} else if ("stack-graph-normalized".equals(format)) {
				format = FormatTypes.PERCENTAGE_FLOAT.getFormat();
			} else if ("stack-graph".equals(format)) {
				format = customColumn.getAttributeValue("columnGroupFormat");
			} else if ("stringHTML".equals(format)) {
				format = "stringHTMLLink";
			}

			// The key is recorded only when a field is actually added. A column rejected for an
			// unknown format therefore does not block a later column with the same key.
			if (key != null & !"Dummy".equals(key) & displayCaption != null & FormatTypes.isFormatExist(format) & !keyExist) {
				String width = checkMaxMinFieldWidth(String.valueOf((displayCaption.length() + prefix.length()) * 8));
				keyMap.put(key, true);
				field = new Element("field");
				field.setAttribute(new Attribute("id", key));
				field.setAttribute(new Attribute("color", ""));
				field.setAttribute(new Attribute("format", format));

				field.setAttribute(new Attribute("caption", prefix + displayCaption));
				field.setAttribute(new Attribute("chart-group", "Group1"));
				field.setAttribute(new Attribute("is-default", isDefault));
				field.setAttribute(new Attribute("width", width));
				field.setAttribute(new Attribute("formatUnit", FormatTypes.getUnitForFormat(format)));

				fields.addContent(field);

			} else {
				m_loggerSDKBuilder.debug(Util.getLoggerMessages("maker.error.field.add", new Object[] { key, format, displayCaption, keyExist }));
			}
		}

		checkIfFieldsSelected(fields, true);

	}

	/*
	 * At least one field must be default else we will make the first field as default
	 */
	private void checkIfFieldsSelected(Element fields, Boolean isTable) {
		// The counter becomes 1 as soon as any field exists and 2 once a default is found. A value
		// of 1 therefore means there are fields but none is default, and 0 means there are no
		// fields, in which case nothing is touched. In that case tables mark only the first field,
		// and graphs also mark the second when there is one.
		int numOfDefault = 0;
		for (Element field : (List<Element>) fields.getChildren()) {
			numOfDefault = 1;
			if (field.getAttributeValue("is-default") != null && "true".equals(field.getAttributeValue("is-default"))) {
				numOfDefault++;
				break;
			}
		}
		if (numOfDefault == 1) {
			((Element) fields.getChildren().get(0)).setAttribute("is-default", "true");
			if (!isTable && fields.getChildren().size() > 1) {
				((Element) fields.getChildren().get(1)).setAttribute("is-default", "true");

			}
		}

	}

	/**
	 * Requires a root child holding a request child that has a code attribute. A missing request
	 * id is filled in on the caller's element with the current time in milliseconds, so the input
	 * is changed. Each of from, to and summary-level is handled only at its first occurrence, and
	 * the captured text is passed to replaceAll as a regular expression.
	 */
	private Element createRequest(Element customPortletXml) {
		Element customPortletXmlRequest = customPortletXml.getChild("root");		
		if (customPortletXmlRequest.getChild("request").getAttributeValue("id") == null) {
			customPortletXmlRequest.getChild("request").setAttribute(
					new Attribute("id", String.valueOf(new GregorianCalendar().getTimeInMillis())));
		}
		String customRequest = new XMLOutputter().outputString(customPortletXmlRequest);
		String customFrom = null;
		String customTo = null;
		String customSummaryLevel = null;

		if (customRequest.indexOf("<from>") != -1) {
			// For "<from>100</from>" the captured text is "<from>100", so the result becomes
			// "<from>!~from!~</from>".
			customFrom = customRequest.substring(customRequest.indexOf("<from>"), customRequest.indexOf("</from>"));
			customRequest = customRequest.replaceAll(customFrom, "<from>!~from!~");
		}

		if (customRequest.indexOf("<to>") != -1) {
			customTo = customRequest.substring(customRequest.indexOf("<to>"), customRequest.indexOf("</to>"));
			customRequest = customRequest.replaceAll(customTo, " <to>!~to!~");
		}

		if (customRequest.indexOf("<summary-level>") != -1) {
			customSummaryLevel = customRequest.substring(customRequest.indexOf("<summary-level>"), customRequest.indexOf("</summary-level>"));
			customRequest = customRequest.replaceAll(customSummaryLevel, " <summary-level>!~summaryLevel!~");
		}

		Element adapterParam = new Element("adapter-param");
		// The rowSetIndex is 1 only when root holds exactly two request children, otherwise 0.
		if (customPortletXmlRequest.getChildren("request").size() == 2) {
			adapterParam.setAttribute(new Attribute("rowSetIndex", String.valueOf(1)));
		} else {
			adapterParam.setAttribute(new Attribute("rowSetIndex", String.valueOf(0)));
		}

		String customRequesrWarpper;
		if ("TM".equals(productCode) || "AM".equals(productCode)) {
			// The session-id value is blanked, so "<session-id>abc</session-id>" becomes "
			// <session-id></session-id>". customSummaryLevel is reused here as a scratch variable.
			if (customRequest.indexOf("<session-id>") != -1) {
				customSummaryLevel = customRequest.substring(customRequest.indexOf("<session-id>"), customRequest.indexOf("</session-id>"));
				customRequest = customRequest.replace(customSummaryLevel, " <session-id>");
			}
			customRequesrWarpper = requestMainWrapper;
		} else {
			customRequesrWarpper = requestProxyWrapper;
		}
		// The code is always read from the first request child, even when there are two.
		customRequesrWarpper = customRequesrWarpper.replaceAll("!~code!~", customPortletXml.getChild("root").getChild("request").getAttributeValue("code"));
		if (customPortletXml.getChild("root").getChild("request").getAttributeValue("product") != null) {
			customRequesrWarpper = customRequesrWarpper.replaceAll("!~product!~", customPortletXml.getChild("root").getChild("request")
					.getAttributeValue("product"));
		}

		// Removing an attribute-less "<root>" leaves the serialized "</root>" to close the
		// template's open root tag. A root element with attributes would not match this text.
		customRequest = customRequesrWarpper + customRequest.replace("<root>", "");

		// The request is added as a text node, so XMLOutputter escapes its markup when the portlet
		// is serialized.
		adapterParam.addContent(customRequest);
		return adapterParam;
	}

	@Override
	public String toString() {
		return new XMLOutputter().outputString(newPortlet);
	}

	/**
	 * Returns the live element, so changes made by callers alter what toString prints.
	 */
	public Element getSDK() {
		return newPortlet;
	}

	/**
	 * Only the presence of a graph child counts here; its type is checked later, in
	 * createFieldsGraph.
	 */
	private boolean isGarph(Element customPortletXml) {
		Element graph = customPortletXml.getChild("graph");
		if (graph != null) {
			return true;
		}
		return false;

	}

	private void setGraphView(Element customPortletXml, List<String> viewList) {

		Element graph = customPortletXml.getChild("graph");
		// The right axis counts as visible unless it is present with visible="false". This choice
		// only affects graphConnectedDotsOverBarVerSetsStack, which gets lineOverColumnsMultiY or
		// lineOverColumns as its single graph view.
		boolean isRightAxisVisible = true;
		Element rightYAxis = customPortletXml.getChild("graph").getChild("right-y-axis");
		if (rightYAxis != null) {
			String rightYAxisVisible = rightYAxis.getAttributeValue("visible");
			if (rightYAxisVisible != null && "false".equals(rightYAxisVisible)) {
				isRightAxisVisible = false;
			}

		}
		if (graph != null) {
			String type = graph.getAttributeValue("type");
			if (I3GraphTypes.graphConnectedDotsOverBarVerSetsStack.equals(type)) {

				if (isRightAxisVisible) {
					viewList.add("lineOverColumnsMultiY");
				} else {
					viewList.add("lineOverColumns");
				}

			} else if (I3GraphTypes.graphLine.equals(type) || I3GraphTypes.graphLineSets.equals(type)) {
				viewList.add("line");
				viewList.add("stack");
				viewList.add("hStack");

			} else {
				viewList.add("stack");
				viewList.add("hStack");
				viewList.add("line");
			}
		}

	}

	/**
	 * Clamps a width to the range 50 to 400. For example, a 60-character caption gives 480, which
	 * is returned as "400". The argument must parse as an int.
	 */
	private String checkMaxMinFieldWidth(String width) {
		if (Integer.valueOf(width).intValue() < 50) {
			return "50";
		}
		if (Integer.valueOf(width).intValue() > 400) {
			return "400";
		}
		return width;

	}

}
