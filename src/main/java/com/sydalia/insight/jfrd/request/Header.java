/*
 * Holds request-wide parameters: the main and optional over-time ranges, the per-savvy condition
 * lists, baseline, correlation mode, topN, timeout, time slice, origin and user id. The condition
 * tests walk every SavvyConditions entry and return true at the first match, either for any savvy
 * or for one savvy name. The field getters gather predicate column names from matching entries,
 * and getConditionFields joins drill, filter and lookup fields for a savvy name with any "_BL"
 * suffix removed. getTopN turns the -2 marker into the global pw-fetch-rows setting.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.globalParams.GlobalParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * <code>Header</code> represents the request parameters in the <code>Request</code> object.
 */

public class Header {

	protected TimeRange timeRange;
	protected TimeRange overTimeRange;
	protected List savvyConditionsList ;		// List of SavvyConditions objects
	protected int baseline;
	protected String corolationMod;
	/**
	 * -2 means "take the row limit from the global pw-fetch-rows parameter"; any other value is
	 * returned by getTopN as it is.
	 */
	protected int topN = 0;
	protected int timeOutSec = 0;
	protected int hourGroupId;
        protected String timeSlice;
	private boolean isBaselineExist; // indicates whether baseline exists in the request
        protected boolean isI3OtherFiltering;

	/**
	 * Stays "none" unless setRequestOrigin is called.
	 */
	private String requestOrigin = "none";

	private String userId = "";

        public Header() {
		isBaselineExist = false;
        }

        /**
         * The over-time range is optional, but when present its summary must map to a known time
         * slice, which TimeUtils marks with -1 when it does not. savvyConditionsList must be
         * non-null here and in every condition test below.
         */
        public void checkValidity() throws InsightException {
            timeRange.checkValidity();
	    if (overTimeRange != null){
                overTimeRange.checkValidity();
                if (TimeUtils.getTimeSlice(overTimeRange.getSummery()) == -1){
                    throw new InsightException(new PsiLogMsg("3010117", new String[]{overTimeRange.getSummery()}));
                }
            }
            // Go over savvy conditions
            for(Iterator condIt = savvyConditionsList.iterator(); condIt.hasNext();)
                ((SavvyConditions)condIt.next()).checkValidity();
        }

	public void setIsBaselineExist(boolean isBlExist) { isBaselineExist = isBlExist; }

	public boolean getIsBaselineExist() {
		return isBaselineExist;
	}

	public boolean getIsI3OtherFiltering() {
		return isI3OtherFiltering;
	}

	public int getBaseline() {
            return baseline;
    }

    public String getCorolationMod() {
            return corolationMod;
    }

    public List getSavvyConditionsList() {
            return savvyConditionsList;
    }

    public TimeRange getOverTimeRange() {
            return overTimeRange;
    }

    public TimeRange getTimeRange() {
            return timeRange;
    }

    public int gethourGroupId() {
            return hourGroupId;
    }

    public int getTimeOutSec(){
            return timeOutSec;
    }

    public String getTimeSlice(){
            return timeSlice;
    }

	public String getUserId() { return userId;};

	/**
	 * A null element leaves the previous id, initially the empty string.
	 */
	public void setUserId(Element userInfoEle) {
		if (userInfoEle != null) {
			userId = userInfoEle.getAttributeValue("id");
		}
	}

	/**
	 * Get TopN . Check if the global pw-fetch-rows overriding applies
	 * @return the topN to be used in this transaction
	 * @throws InsightException - failed to parse topN
	 */
	public int getTopN() throws InsightException {
		if (topN != -2){
			/* Any value other than -2 is used as is. */
			return topN;
		}
		/** If the pw-fetch-rows exists in globalParams it needs to be parsed into int.
		 *  If the parsing failed an exceptionIs thrown and the user is informed about it. */
		String tempStr = GlobalParams.getInstance().getParam("pw-fetch-rows");
		// Values below -2 are rejected; -2 and higher are returned unchanged. A string that passes
		// isNumeric but cannot be parsed as an int is reported under the same message key.
		if (StringUtils.isNumeric(tempStr)){
			int fetchRowsFromInsight;
			try {
				fetchRowsFromInsight = (new Integer(tempStr)).intValue();
			}
			catch (NumberFormatException npe) {
				throw new InsightException(StringUtils.replaceParam("3010034", new String[] {"pw-fetch-rows"}),npe);
			}
			/** If fetchRowsFromInsight is lower than -2
			 ** It is illegal number and it also needs to be sent back to the user. */
			if (fetchRowsFromInsight < -2) {
				throw new InsightException(StringUtils.replaceParam("3010034", new String[]{"pw-fetch-rows"}));
			}
			return fetchRowsFromInsight;
		}
		else {
			throw new InsightException(StringUtils.replaceParam("3010034", new String[]{"pw-fetch-rows"}));
		}
	}

	public boolean isOverTimeExist(){
		// Over-time counts as present only when the range exists and its from value is not empty.
		if (overTimeRange != null && !overTimeRange.getFrom().equals("")) return true;
		return false;
	}

	public boolean filterConditionsExist(){
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
			if(((SavvyConditions)iter.next()).filterConditionsExist()) return true;
		return false;
	}

	public boolean lookupConditionsExist(){
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
			if(((SavvyConditions)iter.next()).lookupConditionsExist()) return true;
		return false;
	}

	public boolean filterConditionsExist(String savvyName){
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
			if(((SavvyConditions)iter.next()).filterConditionsExist(savvyName)) return true;
		return false;
	}

	public boolean lookupConditionsExist(String savvyName){
            for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
                if(((SavvyConditions)iter.next()).lookupConditionsExist(savvyName)) return true;
            return false;
	}

	public boolean treeConditionsExist(){
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
			if(((SavvyConditions)iter.next()).treeConditionsExist()) return true;
		return false;
	}

	public boolean treeConditionsExist(String savvyName){
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();)
			if(((SavvyConditions)iter.next()).treeConditionsExist(savvyName)) return true;
		return false;
	}

	/**
	 * True if any savvy has conditions of any of the three kinds.
	 */
	public boolean anyConditionsExist(){
		SavvyConditions sc;
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();){
			sc = (SavvyConditions)iter.next();
			if(sc.filterConditionsExist() || sc.lookupConditionsExist() || sc.treeConditionsExist())
				return true;
		}
		return false;
	}

	public boolean anyConditionsExist(String savvyName){
		SavvyConditions sc;
		for(Iterator iter = savvyConditionsList.iterator(); iter.hasNext();){
			sc = (SavvyConditions)iter.next();
			if(sc.filterConditionsExist(savvyName) || sc.lookupConditionsExist(savvyName) || sc.treeConditionsExist(savvyName))
				return true;
		}
		return false;
	}

	/**
	 * Every entry with a matching savvy name contributes its tree-condition columns; duplicates
	 * are kept, and entries without tree conditions are skipped.
	 */
	public List getDrillFields(String savvyName){
		List fields = new ArrayList();

		for(Iterator iter = getSavvyConditionsList().iterator(); iter.hasNext();){
			SavvyConditions conds = (SavvyConditions)iter.next();
			if (savvyName.equals(conds.getSavvyName()) && conds.getTreeConditions()!= null){
				for(Iterator condIt = conds.getTreeConditions().iterator(); condIt.hasNext();){
					SavvyCondition cond = (SavvyCondition)condIt.next();
					fields.add(cond.getPredicate().column);
				}
			}
		}
		return fields;
	}

	public List getFilterFields(String savvyName){
		List fields = new ArrayList();

            for(Iterator iter = getSavvyConditionsList().iterator(); iter.hasNext();){
                SavvyConditions conds = (SavvyConditions)iter.next();
                if (savvyName.equals(conds.getSavvyName()) && conds.getFilterConditions()!= null) {
                    for(Iterator condIt = conds.getFilterConditions().iterator(); condIt.hasNext();){
                        SavvyCondition cond = (SavvyCondition)condIt.next();
                        fields.add(cond.getPredicate().column);
                    }
                }
            }
            return fields;
	}

	public List getLookupFields(String savvyName){
		List fields = new ArrayList();

		for(Iterator iter = getSavvyConditionsList().iterator(); iter.hasNext();){
			SavvyConditions conds = (SavvyConditions)iter.next();
			if (savvyName.equals(conds.getSavvyName()) && conds.getLookupConditions()!= null){
				for(Iterator condIt = conds.getLookupConditions().iterator(); condIt.hasNext();){
					SavvyCondition cond = (SavvyCondition)condIt.next();
					fields.add(cond.getPredicate().column);
				}
			}
		}
		return fields;
	}

	/**
	 * "OS_BL" is looked up as "OS", so baseline sources share their base source's conditions. The
	 * list comes back in the order drill, filter, lookup. getDrillFields builds a new list, so
	 * adding to it changes no header state.
	 */
	public List getConditionFields(String savvyName){
		List fields = null;
		if (savvyName.endsWith("_BL"))
			savvyName = savvyName.substring(0, savvyName.length()- "_BL".length());
		fields = getDrillFields(savvyName);
		fields.addAll(getFilterFields(savvyName));
		fields.addAll(getLookupFields(savvyName));
		return fields;
	}

    /**
     * Prefers the over-time summary whenever an over-time range exists, whereas the overload below
     * follows the given query's own isOverTime flag.
     */
    public String getSummaryLevel(){
            return (isOverTimeExist()) ? getOverTimeRange().getSummery() : getTimeRange().getSummery();
    }
    public String getSummaryLevel(DataQuery currQuery){
            return (currQuery.getIsOverTime()) ? getOverTimeRange().getSummery() : getTimeRange().getSummery();
	}

        public void setRequestOrigin(String origin){
            requestOrigin = origin;
        }

        public String getRequestOrigin(){
            return requestOrigin;
        }

}
