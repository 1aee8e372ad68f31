/*
 * A table that knows which summary levels it supports, which Query checks before using it for a
 * report's summary level. The levels come from the summary_levels XML attribute, split on commas
 * and whitespace, and T, H, D, W and M are used when the attribute is missing.
 */
package com.sydalia.fs.repgen.udr;

import java.util.HashSet;
import java.util.StringTokenizer;

import org.jdom.Element;

public class SummaryTable extends Table
{
	static final private String defaultSumLvls = "T,H,D,W,M";

	private HashSet<String> availableLevels = new HashSet<String>(5);

	public SummaryTable(boolean userDefined)
	{
		super(userDefined);
		type = 2;
    }

	protected void init(Element xmlNode)
	{
		super.init(xmlNode);
		String sumLvls = xmlNode.getAttributeValue("summary_levels");
		if (sumLvls == null) sumLvls = defaultSumLvls;
		// For example, "D, W" yields the levels D and W.
		StringTokenizer st = new StringTokenizer(sumLvls, " \t\n,");
		while (st.hasMoreTokens()) availableLevels.add(st.nextToken());

		initTimeField(xmlNode);
		initDefaultJoins(xmlNode);
	}

	public boolean isSupportedSummaryLevel(String sumLvl)
	{
		return availableLevels.contains(sumLvl);
	}
}
