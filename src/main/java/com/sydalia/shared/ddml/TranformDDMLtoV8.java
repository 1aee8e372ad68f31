/*
 * Rewrites a DDML XML file so that availability, statistics and environment tables and views use a
 * single _S summary level. main reads the file named by the first argument and passes each
 * top-level table-definition and view-definition element to handleTable or handleView. It then
 * writes the pretty-printed tree to the file named by the second argument. Both handlers edit the
 * JDOM elements in place and leave other types untouched. handleTable renames the table, its
 * indexes and its source to _S, records the old level and, through addSummaryCol, adds a
 * SUMMARY_LEVEL column when none exists; handleView renames the view and rewrites matching
 * suffixes in its as-query.
 */
package com.sydalia.shared.ddml;

import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TranformDDMLtoV8 
{

	public static void main(String[] args)
		throws Exception
	{
		// args[0] is the input path and args[1] the output path; args[1] is read only after every
		// element has been converted.
		Element root = new XmlBuilder(args[0]).getRoot();

		Iterator<Element> elementIter = XmlUtility.getChildren(root).iterator();
		// Only direct children of the root are visited; elements with any other name are written
		// out unchanged.
		while(elementIter.hasNext())
		{
			Element currElement = elementIter.next();
			
			// check to see if it is a table definition
			if (currElement.getName().equalsIgnoreCase("table-definition"))
			{
				handleTable(currElement);
				continue;
			}

			// check to see if it is a view definition
			if (currElement.getName().equalsIgnoreCase("view-definition"))
			{
				handleView(currElement);
				continue;
			}
		}
		
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		new XMLOutputter(Format.getPrettyFormat()).output(root, fos);
		fos.close();
	}

	/**
	 * Requires name and type attributes, and for the three converted types also an as-query
	 * attribute; a missing one raises an exception when it is read.
	 */
	private static void handleView (Element currElement)
	{
		Attribute nameAtt = currElement.getAttribute("name");
		String name = nameAtt.getValue();
		
		String type = currElement.getAttributeValue("type");
		
		if (type.equalsIgnoreCase("AVAILABILITY") ||
				type.equalsIgnoreCase("STATISTICS") || 
				type.equalsIgnoreCase("ENVIRONMENT"))
		{
			// Only the first child of each name is removed.
			currElement.removeChild("summary-day");
			currElement.removeChild("summary-week");
			currElement.removeChild("summary-month");

			// Everything up to the last underscore is kept, so STATS_VIEW_D becomes STATS_VIEW_S;
			// a name without an underscore makes substring throw.
			String newName = name.substring(0,name.lastIndexOf("_")) + "_S";
			
			nameAtt.setValue(newName);
			
			// searching for all of the "as-query" attributes and replace the appropriate 
			// level with _S
			String currentSuffix = name.substring(name.length() - 1);
			
			String currentAsQuery = currElement.getAttributeValue("as-query");
			// For old suffix D the search text is _D: in "FROM T_D, T_DATA_D" the first match is
			// followed by a comma and becomes _S, the second is followed by A and is skipped, and
			// the last ends the string and becomes _S, giving "FROM T_S, T_DATA_S".
			String lookForString = "_" + currentSuffix;
			int patternLocation, currLocation;
			currLocation = 0;
			while(currLocation < currentAsQuery.length() && (patternLocation = currentAsQuery.indexOf(lookForString,currLocation)) >= 0) {
				// A match followed by another character is replaced only when that character
				// cannot continue an identifier; since _S is as long as the search text, later
				// indexes stay valid.
				if (patternLocation + lookForString.length() < currentAsQuery.length()) {
					char nextChar = currentAsQuery.charAt(patternLocation+lookForString.length());
					if (!Character.isLetterOrDigit(nextChar)) {
						currentAsQuery = currentAsQuery.substring(0, patternLocation+"_".length()) + 
							"S" +
							currentAsQuery.substring(patternLocation+lookForString.length());
					}
				}
				else {
					// A match at the very end has no following character and is always replaced.
					currentAsQuery = currentAsQuery.substring(0, patternLocation+"_".length()) +
						"S";
				}
				// Scanning resumes after the match whether or not it was replaced.
				currLocation = patternLocation + lookForString.length();
			}

			currElement.setAttribute("as-query",currentAsQuery);
		}
	}
	
	/**
	 * Requires name and type attributes, a name on every column-definition and index-definition,
	 * and an underscore in every name that gets renamed.
	 */
	private static void handleTable (Element currElement)
	{
		Attribute nameAtt = currElement.getAttribute("name");
		String name = nameAtt.getValue();
		
		// only availability, statistics and environment tables are converted
		String type = currElement.getAttributeValue("type");
		
		if (type.equalsIgnoreCase("AVAILABILITY") ||
				type.equalsIgnoreCase("STATISTICS") || 
				type.equalsIgnoreCase("ENVIRONMENT"))
		{
			currElement.removeAttribute("filterable");
			
			// The last character of the name is taken as the summary level, for example D from
			// STATS_D.
			String summaryLevel = name.substring(name.length() - 1);
			String newName = name;
			// we only change the name to _S if the suffix is not S
			if (!summaryLevel.equals("S"))
			{
				// The old level is saved before the name loses it.
				currElement.setAttribute("first-summary-level",summaryLevel);

				newName = name.substring(0,name.lastIndexOf("_")) + "_S";
				
				nameAtt.setValue(newName);
			}

			// looking for the summary level column
			List<Element> columns = XmlUtility.getChildren(currElement,"column-definition");
			// A column whose name ends with SUMMARY_LEVEL counts as present, and the loop stops at
			// the first one found.
			boolean hasSummaryLevelCol = false;
			Iterator<Element> colIter = columns.iterator();
			while(!hasSummaryLevelCol && colIter.hasNext())
			{
				Element currCol = colIter.next();
				
				if (currCol.getAttributeValue("name").endsWith("SUMMARY_LEVEL"))
					hasSummaryLevelCol = true;
			}
			
			// addSummaryCol gets the original name rather than the renamed one, so the new
			// column's name comes from the old table name.
			if (!hasSummaryLevelCol)
				addSummaryCol(currElement,name,summaryLevel);

			List<Element> indexes = XmlUtility.getChildren(currElement,"index-definition");
			Iterator<Element> indexIter = indexes.iterator();
			while(indexIter.hasNext())
			{
				Element currIndex = indexIter.next();
				Attribute indexNameAtt = currIndex.getAttribute("name");
				String indexName = indexNameAtt.getValue();
				// Every index is renamed to _S whatever its old suffix, and its last-level
				// attribute is dropped.
				currIndex.removeAttribute("last-level");
				indexNameAtt.setValue(indexName.substring(0,indexName.lastIndexOf("_")) + "_S");
			}

			// replace old source name with new one
			Attribute sourceAtt = currElement.getAttribute("source");
			if (sourceAtt != null)
			{
				String sourceValue = sourceAtt.getValue();
				// Only a source ending in one of the letters T, H, D, W or M is renamed; any other
				// source, such as one already ending in S, is kept.
				if (sourceValue.endsWith("T") || 
					sourceValue.endsWith("H") || 
					sourceValue.endsWith("D") || 
					sourceValue.endsWith("W") || 
					sourceValue.endsWith("M"))
					sourceAtt.setValue(sourceValue.substring(0,sourceValue.lastIndexOf("_")) + "_S");
			}
			
			// removing the summary rollup elements
			currElement.removeChild("summary-day");
			currElement.removeChild("summary-week");
			currElement.removeChild("summary-month");
		}
	}
	
	/**
	 * Places the new column after the existing column definitions. Content before the first column
	 * and all column definitions stay where they are, while any other content after the first
	 * column is moved behind the new column in its original order.
	 */
	private static void addSummaryCol (Element currElement, String name, String summaryLevel)
	{
		// collect the content following the first column definition, except other column definitions
		Iterator<Content> i = currElement.getContent().iterator();
		// The content is gathered into a separate list first, so the element's content is not
		// changed while it is being iterated.
		ArrayList<Content> al = new ArrayList<Content>();
		boolean startCol = false;
		while (i.hasNext())
		{
			Content cn = i.next();
			String elName = null;
			// Non-element content such as whitespace text gets the name " ", so it is never taken
			// for a column and is collected like other non-column content.
			if (cn instanceof Element)
				elName = ((Element)cn).getName();
			else
				elName = " ";
			
			if (!elName.equals("column-definition") && startCol)
				al.add(cn);
			
			// The flag is set after the check, so the first column itself is never collected; with
			// no column at all nothing is collected and the new column simply goes last.
			if (elName.equals("column-definition") && !startCol)
				startCol = true;
		}
		
		Element summaryLevelCol = new Element("column-definition");
		// Uses characters 3 to 7 of the table name, so ABCDEFGH_D gives DEFGHSUMMARY_LEVEL; a name
		// shorter than eight characters makes substring throw.
		summaryLevelCol.setAttribute("name", name.substring(3,8) + "SUMMARY_LEVEL");
		summaryLevelCol.setAttribute("data-type", "INTEGER");
		summaryLevelCol.setAttribute("data-length", "2");
		summaryLevelCol.setAttribute("null", "FALSE");
		summaryLevelCol.setAttribute("type", "IDENTIFIER");
		// The default is the number StatisticsTable assigns to the one-letter level.
		summaryLevelCol.setAttribute("default", Integer.toString(StatisticsTable.getLevelEnum(summaryLevel)));
		
		currElement.addContent(summaryLevelCol);

		// move the collected content after the new column
		i = al.iterator();
		while (i.hasNext())
		{
			Content cn = i.next();
			// JDOM will not add content that is still attached, so each piece is detached first;
			// re-adding it then appends it after the new column.
			cn.detach();
			currElement.addContent(cn);			
		}
	}

}
