/*
 * Fills a request header from a JDOM header element, turning optional child texts into typed
 * fields with fallbacks and raising InsightException for numbers that do not parse. initial reads
 * the time range, the numeric settings, the algorithm, the filtering flag, an optional over-time
 * range and the request origin, then hands the element to parseSavvyConditions. That static method
 * scans the filters, drilldowns and lookups sections in that order. It merges conditions that
 * share a savvy name into one SavvyConditions entry, using indexOfSavvy to find an existing entry.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class HeaderXml extends Header {

	public HeaderXml() {
	}

	/**
	 * A missing numeric child falls back to a sentinel or a configured value instead of failing;
	 * text that is present but not an integer raises error 3010029 with the name of the offending
	 * tag.
	 */
	public void initial(Element aHeader) throws InsightException {
		timeRange = new TimeRangeXml();
		((TimeRangeXml) timeRange).initial(aHeader);
		if (aHeader.getChildText("baseline-id") == null)
			baseline = -1;
		else
			try {
				if (aHeader.getChildText("baseline-id") == "")
					baseline = -1;
				else
					baseline = Integer.parseInt(aHeader.getChildText("baseline-id"));
			} 
			catch (NumberFormatException e) {
				throw new InsightException(StringUtils.replaceParam("3010029", new String[] { "baseline-id" }));
			}
		
		// A missing top-n gives -2; a parsed value must be -1 or greater, so -2 or -5 is rejected
		// with 3010115 while -1 passes.
		if (aHeader.getChildText("top-n") == null)
			topN = -2;
		else
				try {
					if (aHeader.getChildText("top-n") == "")
						topN = -2;
					else {
						topN = Integer.parseInt(aHeader.getChildText("top-n"));
						if (topN <= -2) {
							throw new InsightException(new PsiLogMsg("3010115"));
						}
					}
				} 
				catch (NumberFormatException e) {
					throw new InsightException(StringUtils.replaceParam("3010029", new String[] { "top-n" }));
				}
		// An absent, empty or literal "false" algorithm is stored as "none", so the stored mode is
		// never null after this step.
		corolationMod = aHeader.getChildText("algorithm");
		if (corolationMod == null || corolationMod.length() == 0 || corolationMod.equals("false"))
			corolationMod = "none";
		if (aHeader.getChildText("hour-group-id") == null)
			hourGroupId = -1;
		else
			try {
				if (aHeader.getChildText("hour-group-id") == "")
					hourGroupId = -1;
				else
					hourGroupId = Integer.parseInt(aHeader.getChildText("hour-group-id"));
			} catch (NumberFormatException e) {
				throw new InsightException(
						StringUtils.replaceParam("3010029", new String[] { "hour-group-id" }), e);
			}
			
		// Without a time-out child the timeout comes from the pw-time-out setting; a supplied
		// value below zero is rejected, so -1 raises 3010034 while 0 is accepted.
		if (aHeader.getChildText("time-out") == null)
			timeOutSec = Env.get("pw-time-out", EnvDefaults.PW_TIME_OUT);
		else 
			try {
				if (aHeader.getChildText("time-out") == "")
					timeOutSec =  Env.get("pw-time-out", EnvDefaults.PW_TIME_OUT);
				else 
					timeOutSec = Integer.parseInt(aHeader.getChildText("time-out"));
				if (timeOutSec < 0) {
					throw new InsightException(StringUtils.replaceParam("3010034", new String[] { "pw-time-out" }));
				}		
			} 
		catch (NumberFormatException e) {
			throw new InsightException(
						StringUtils.replaceParam("3010029", new String[] { "time-out" }), e);
		}
		
		// Filtering defaults to on when the child is absent; when it is present, Boolean.valueOf
		// yields true only for "true" in any letter case, so "yes" or "1" turn it off.
		if (aHeader.getChildText("i3other-filtering") == null)
			isI3OtherFiltering = true;
		else
			try {
				if (aHeader.getChildText("i3other-filtering") == "")
					isI3OtherFiltering = true;
				else
					isI3OtherFiltering =  Boolean.valueOf(aHeader.getChildText("i3other-filtering"));

			} catch (Exception e) {
				throw new InsightException(
						StringUtils.replaceParam("3010024", new String[] { "i3other-filtering" }));
			}
		
		// The over-time range is built only when an over-time child exists; otherwise the field
		// keeps whatever value it already had.
		if(aHeader.getChild("over-time") != null){
			overTimeRange = new TimeRangeXml();
			((TimeRangeXml) overTimeRange).initial(aHeader.getChild("over-time")); 
		}
		savvyConditionsList = parseSavvyConditions(aHeader);
		if (aHeader.getChild("request_origin") != null) {
			setRequestOrigin(aHeader.getChildText("request_origin"));
		}
	}
	
	/**
	 * Returns SavvyConditions in the order their savvy names first appear, and drops conditions
	 * whose predicate is null after initial. For example, two filters on savvy A and one drilldown
	 * on A yield a single entry whose filterCondition holds two items and whose treeCondition
	 * holds one.
	 */
	public static List parseSavvyConditions(Element aHeader) throws InsightException {
		List savvyConditionsList = new ArrayList();
		String keySavvy;
		Element filters = aHeader.getChild("filters");
		List filterList = new ArrayList();
		if(filters != null)
			filterList = filters.getChildren();
		if (filterList.size() != 0) {
			SavvyConditions conditions;
			for (Iterator xmlIterator = filterList.iterator(); xmlIterator.hasNext();) { 
				Element filter = (Element) xmlIterator.next();
				SavvyConditionXml tempCondition = new SavvyConditionXml();
				tempCondition.initial(filter);
				if(tempCondition.getPredicate() == null)
					continue;
				keySavvy = tempCondition.savvyName;
				// The list holds SavvyConditions, so the lookup matches on their savvy name.
				int index = indexOfSavvy(savvyConditionsList, keySavvy);
				// Filters are processed first, so any entry found here was created by this same
				// loop and already has its filterCondition list.
				if (index >= 0) {
					conditions = (SavvyConditions) savvyConditionsList.get(index);
					conditions.filterCondition.add(tempCondition);
				} else {
					conditions = new SavvyConditions();
					conditions.filterCondition = new ArrayList();
					conditions.savvyName = keySavvy;
					conditions.filterCondition.add(tempCondition);
					savvyConditionsList.add(conditions);
				}
			}
		}
		Element tree = aHeader.getChild("drilldowns");
		List treeList = new ArrayList();
		if(tree != null)
			treeList = tree.getChildren();
		if (treeList.size() != 0) {
			SavvyConditions conditions;
			for (Iterator xmlIterator = treeList.iterator(); xmlIterator.hasNext();) { 
				Element drill = (Element) xmlIterator.next();
				SavvyConditionXml tempCondition = new SavvyConditionXml();
				tempCondition.initial(drill);
				if(tempCondition.getPredicate() == null)
					continue;
				keySavvy = tempCondition.savvyName;
				int index = indexOfSavvy(savvyConditionsList, keySavvy);
				if (index >= 0) {
					conditions = (SavvyConditions) savvyConditionsList.get(index);
					// The entry may come from the filters loop, which does not set treeCondition,
					// so the list is created on first use.
					if (conditions.treeCondition == null)
						conditions.treeCondition = new ArrayList();
					conditions.treeCondition.add(tempCondition);
				} else {
					conditions = new SavvyConditions();
					conditions.treeCondition = new ArrayList();
					conditions.savvyName = keySavvy;
					conditions.treeCondition.add(tempCondition);
					savvyConditionsList.add(conditions);
				}
			}
		}
		Element lookup = aHeader.getChild("lookups");
		List lookupList = new ArrayList();
		if(lookup != null)
			lookupList = lookup.getChildren();
		if (lookupList.size() != 0) {
			SavvyConditions conditions;
			for (Iterator xmlIterator = lookupList.iterator(); xmlIterator.hasNext();) { 
				Element lookupElm = (Element) xmlIterator.next();
				SavvyConditionXml tempCondition = new SavvyConditionXml();
				tempCondition.initial(lookupElm);
				if(tempCondition.getPredicate() == null)
					continue;
				keySavvy = tempCondition.savvyName;
				int index = indexOfSavvy(savvyConditionsList, keySavvy);
				if (index >= 0) {
					conditions = (SavvyConditions) savvyConditionsList.get(index);
					// An entry made by an earlier section does not get lookupCondition set there,
					// so it is created here on first use.
					if (conditions.lookupCondition == null)
						conditions.lookupCondition = new ArrayList();
					conditions.lookupCondition.add(tempCondition);
				} else {
					conditions = new SavvyConditions();
					conditions.lookupCondition = new ArrayList();
					conditions.savvyName = keySavvy;
					conditions.lookupCondition.add(tempCondition);
					savvyConditionsList.add(conditions);
				}
			}
		}
		
		return savvyConditionsList;
	}

	/**
	 * Linear search by savvy name, where a null name matches only an entry whose name is also
	 * null; the -1 result tells callers to start a new group.
	 */
	private static int indexOfSavvy(List list, String name) {
		for (int i = 0; i < list.size(); i++) {
			SavvyConditions c = (SavvyConditions) list.get(i);
			if (name == null ? c.savvyName == null : name.equals(c.savvyName))
				return i;
		}
		return -1;
	}

}
